/*
 * Carries the state of one requested URL and sets its category through update. Code 222 marks the
 * resource ended with category 0, code 100 infers the category from the URL's extension, and any
 * other code is stored as the category directly.
 */
package telleRa;

/**
 * 请求网址信息类
 */
public class ResourceInfo {

	public int sequence = 0;
	public String url = null; // 网址
	public String host = null; // 主机名
	public boolean ssl = false;//https网址为true
	public String title = null; // 页面标题
	public boolean finished = false;//请求响应处理完毕
	public String name; // 节点文字 即资源名称
	public int category; // 分类：1 网页, 2 脚本, 3 CSS, 4 图片
	public int port; // 端口
	public int depth = 0; //页面深度
	public String body = ""; // 网页内容
	public int status = -1; // 最后请求状态 默认为-1
	public boolean valid = true; // 节点数据是否有效
	public boolean ended = false;

	/**更新分类类型*/
	public void update(int type) {
		if (type == 222) {
			ended = true;
			category = 0;
			//根据url后缀判断是html/js/css/image/other等
		} else if (type == 100) {
			int q, p;
			// url must be set before update(100). Only the part before the first '?' is searched
			// for a dot: for 'a/b.css?v=1.2', q is 7, p is 3 and ext is 'css'.
			q = url.indexOf("?");
			if (q < 0) {
				p = url.lastIndexOf(".");
			} else {
				p = url.lastIndexOf(".", q);
			}
			String ext = null;
			// p > 0 skips URLs with no dot, or whose only dot is at index 0. In that case, and for
			// an unrecognised extension, category keeps its previous value.
			if (p > 0) {
				if (q > p) {
					ext = url.substring(p + 1, q).toLowerCase();
				} else {
					// Without a query string the extension runs to the end of the URL, so
					// 'x.tar.gz' yields 'gz'.
					ext = url.substring(p + 1, url.length()).toLowerCase();
				}
				if (ext.equalsIgnoreCase("html") || ext.equalsIgnoreCase("htm") || ext.equalsIgnoreCase("jsp") //
						|| ext.equalsIgnoreCase("php") || ext.equalsIgnoreCase("asp") || ext.equalsIgnoreCase("shtml") //
						|| ext.equalsIgnoreCase("stm") || ext.equalsIgnoreCase("shtm") || ext.equalsIgnoreCase("aspx")) {
					category = 1;
				}
				if (ext.equalsIgnoreCase("js") || ext.equalsIgnoreCase("vbs")) {
					category = 2;
				}
				if (ext.equalsIgnoreCase("css")) {
					category = 3;
				}
				if (ext.equalsIgnoreCase("ico") || ext.equalsIgnoreCase("jpg") //
						|| ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("jpeg") //
						|| ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("tiff") || ext.equalsIgnoreCase("x-png") //
						|| ext.equalsIgnoreCase("x-bmp") || ext.equalsIgnoreCase("x-ms-bmp") || ext.equalsIgnoreCase("psd")) {
					category = 4;
				}
			}
		} else {
			category = type;
		}
	}

}
