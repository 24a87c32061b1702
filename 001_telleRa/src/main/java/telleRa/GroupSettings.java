package telleRa;

/*设置参数*/
public class GroupSettings {
    public int index = 0;
    public String sourceName = null;
    public String sourceTitle = null;
    public boolean enabled = false;
    public boolean visible = true;

    public String host = null;
    public String path = null;

    public boolean secure = false;
    public boolean active = false;

    public String userName = null;
    public String password = null;
    public boolean remember = false;

    public String proxyHost = null;
    public String proxyPort = null;
    public boolean useProxy = false;

    public String charset = null;
    public boolean strict = false;

    public String contentType = null;
    public String accept = null;
    public String referer = null;
    public String cookie = null;
    public int timeout = 0;

    public String label;
    public String note = null;
    public String comment = null;

    @Override
    public GroupSettings clone() {
        GroupSettings copy = new GroupSettings();
        copy.index = index;
        copy.sourceName = sourceName;
        copy.sourceTitle = sourceTitle;
        copy.enabled = enabled;
        copy.visible = visible;

        copy.host = host;
        copy.path = path;

        copy.secure = secure;
        copy.active = active;

        copy.userName = userName;
        copy.password = password;
        copy.remember = remember;

        copy.useProxy = useProxy;

        copy.charset = charset;
        copy.strict = strict;

        copy.contentType = contentType;
        copy.cookie = cookie;
        copy.accept = accept;
        copy.referer = referer;
        copy.timeout = timeout;

        copy.label = label;
        copy.note = note;
        copy.comment = comment;
        return copy;
    }


}
