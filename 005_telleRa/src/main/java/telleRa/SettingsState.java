/*
 * Plain mutable holder of display and configuration fields for one setting, with a constructor
 * that sets defaults and a clone that copies every field. All fields are public and are read or
 * written directly.
 */
package telleRa;

public class SettingsState
{

    /**
     * Every field starts at zero, false or null except visible, which starts true; extra is not
     * assigned here and keeps its default null.
     */
    public SettingsState()
    {
        id = 0;
        name = null;
        title = null;
        enabled = false;
        visible = true;
        label = null;
        caption = null;
        selected = false;
        active = false;
        description = null;
        summary = null;
        checked = false;
        tooltip = null;
        hint = null;
        locked = false;
        url = null;
        path = null;
        pattern = null;
        content = null;
        count = 0;
        note = null;
        remark = null;
    }

	/**
	 * Copies every field into a new instance instead of calling Object.clone, so no Cloneable
	 * marker is needed and no CloneNotSupportedException can arise. The copy is shallow: the
	 * String fields share references with the original, and since Strings are immutable,
	 * reassigning a field on the copy leaves the original unchanged. A field added to the class
	 * must also be copied here, or copies will carry its constructor default.
	 */
	public SettingsState clone()
    {
        SettingsState theClone;
        theClone = new SettingsState();
        theClone.id = id;
        theClone.name = name;
        theClone.title = title;
        theClone.enabled = enabled;
        theClone.visible = visible;
        theClone.label = label;
        theClone.caption = caption;
        theClone.selected = selected;
        theClone.active = active;
        theClone.description = description;
        theClone.summary = summary;
        theClone.checked = checked;
        theClone.tooltip = tooltip;
        theClone.hint = hint;
        theClone.locked = locked;
        theClone.url = url;
        theClone.content = content;
        theClone.path = path;
        theClone.pattern = pattern;
        theClone.count = count;
        theClone.extra = extra;
        theClone.note = note;
        theClone.remark = remark;
        return theClone;
    }

    public int id;
    public String name;
    public String title;
    public boolean enabled;
    public boolean visible;
    public String label;
    public String caption;
    public boolean selected;
    public boolean active;
    public String description;
    public String summary;
    public boolean checked;
    public String tooltip;
    public String hint;
    public boolean locked;
    public String url;
    public String path;
    public String pattern;
    public String content;
    public int count;
    public String extra;
    public String note;
    public String remark;
}
