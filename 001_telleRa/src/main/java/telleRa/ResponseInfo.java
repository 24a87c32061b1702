/*
 * Per-request record of a URL fetch: public fields hold the URL, referer, redirect target, content
 * details, bytes read, retry count and error text. setType fills fileType and can mark the record
 * finished. Callers read and write the fields directly, so nothing enforces order beyond setType
 * needing url to be set first when passed 100.
 */
package telleRa;

public class ResponseInfo {
    public int retryCount = 0;

    public String url = null;
    public String referer = null;
    public boolean isRedirect = false;

    public String location = null;
    public boolean gzip = false;

    public String contentType;
    public int fileType;
    public int contentLength;

    public int bytesRead = 0;
    public String errorMessage = "";

    public int index = -1;
    public boolean enabled = true;
    public boolean finished = false;

    /**
     * Three cases: 222 sets finished and resets fileType to 0; 100 infers fileType from the URL
     * extension and throws if url is null; any other value is stored as is. With 100, an
     * unrecognised extension, or a dot at index 0 or none at all, leaves fileType at its earlier
     * value.
     */
    public void setType(int type) {
        if (type == 222) {
            this.finished = true;
            this.fileType = 0;
        } else if (type == 100) {
            // Derive the file type from the extension of the URL path
            int i = this.url.indexOf("?");
            int j;
            if (i < 0) {
                j = this.url.lastIndexOf(".");
            } else {
                j = this.url.lastIndexOf(".", i);
            }

            String ext = null;
            if (j > 0) {
                // Whenever a '?' exists, j lies before it, so this branch cuts the extension at
                // the query; with no '?', i is -1 and the rest of the URL is taken.
                if (i > j) {
                    ext = this.url.substring(j + 1, i).toLowerCase();
                } else {
                    ext = this.url.substring(j + 1, this.url.length()).toLowerCase();
                }

                if (ext.equalsIgnoreCase("html") || ext.equalsIgnoreCase("htm")
                        || ext.equalsIgnoreCase("jsp") || ext.equalsIgnoreCase("php")
                        || ext.equalsIgnoreCase("asp") || ext.equalsIgnoreCase("shtml")
                        || ext.equalsIgnoreCase("stm") || ext.equalsIgnoreCase("shtm")
                        || ext.equalsIgnoreCase("aspx")) {
                    this.fileType = 1;
                }

                if (ext.equalsIgnoreCase("js") || ext.equalsIgnoreCase("vbs")) {
                    this.fileType = 2;
                }

                if (ext.equalsIgnoreCase("css")) {
                    this.fileType = 3;
                }

                if (ext.equalsIgnoreCase("ico")
                        || ext.equalsIgnoreCase("jpg")
                        || ext.equalsIgnoreCase("gif")
                        || ext.equalsIgnoreCase("png")
                        || ext.equalsIgnoreCase("jpeg")
                        || ext.equalsIgnoreCase("bmp")
                        || ext.equalsIgnoreCase("tiff")
                        || ext.equalsIgnoreCase("x-png")
                        || ext.equalsIgnoreCase("x-bmp")
                        || ext.equalsIgnoreCase("x-ms-bmp")
                        || ext.equalsIgnoreCase("psd")) {
                    this.fileType = 4;
                }
            }
        } else {
            this.fileType = type;
        }
    }

}
