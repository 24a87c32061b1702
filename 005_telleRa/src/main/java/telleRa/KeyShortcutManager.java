/*
 * Acts as a single application-wide listener on AWT key and window-focus events that tracks which
 * key codes from 0 to 255 are held. When a key press makes the held set match a registered
 * combination, it calls that combination's listener. Both addListener and pressedKeys build the
 * same key form, ascending codes each followed by a dot, so matching is a plain map lookup.
 * Registered components are exclusions: presses whose source sits inside one of them fire nothing.
 */
package telleRa;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class KeyShortcutManager implements AWTEventListener
{
	public static KeyShortcutManager INSTANCE = new KeyShortcutManager();
	/**
	 * Indexed directly by key code, which is why eventDispatched drops codes above 255.
	 */
	public boolean[] pressed = new boolean[256];
	
	public Map<String, ShortcutListener> listeners;
	public Set<Component> components;
	
	public KeyShortcutManager()
	{
		components = new HashSet<Component>();
		listeners = new HashMap<String, ShortcutListener>();
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK | AWTEvent.WINDOW_FOCUS_EVENT_MASK);
	}
	
	public static KeyShortcutManager getInstance()
	{
		return INSTANCE;
	}
	
	public void registerComponent(Component c)
	{
		components.add(c);
	}
	
	public void unregisterComponent(Component c)
	{
		components.remove(c);
	}
	
	public void addListener(ShortcutListener listener, int... keys)
	{
		StringBuilder sb = new StringBuilder();
		
		// this will produce the same key regardless of the order of keys.
		Arrays.sort(keys);
		// For keys {67, 17} the sort gives [17, 67] and the key "17.67.", the same string
		// pressedKeys yields while exactly those two are held.
		for (int i = 0; i < keys.length; i++) sb.append(keys[i]).append(".");
		String key = sb.toString();
		
		// The first listener registered for a combination keeps it; later ones with the same keys
		// are ignored.
		if (!listeners.containsKey(key))
		{
			listeners.put(key, listener);
		}
	}
	
	public void removeListener(ShortcutListener listener)
	{
		String key = null;
		for (Map.Entry<String, ShortcutListener> e : listeners.entrySet())
		{
			if (e.getValue().equals(listener))
			{
				key = e.getKey();
			}
		}
		// Only the last matching entry is removed. With no match the key stays null, and nothing
		// is stored under null, so the map is unchanged.
		listeners.remove(key);
	}
	
	@Override
	public void eventDispatched(AWTEvent event)
	{
		// Exact class comparison, so subclasses of KeyEvent are not tracked.
		if (event.getClass() == KeyEvent.class)
		{
			KeyEvent ke = (KeyEvent) event;
			if (ke.getKeyCode() > 255)
			{
				return;
			}
			
			if (ke.getID() == KeyEvent.KEY_PRESSED)
			{
				pressed[ke.getKeyCode()] = true;
				String pressedKeys = pressedKeys();
				ShortcutListener l;
				// Fires only when the whole held set matches, so an extra held key blocks the
				// shortcut.
				if ((l = listeners.get(pressedKeys)) != null)
				{
					if (!isFromRegistered(event)) l.onPressed();
				}
			}
			else if (ke.getID() == KeyEvent.KEY_RELEASED)
			{
				pressed[ke.getKeyCode()] = false;
			}
		}
		else if (event instanceof WindowEvent && event.getID() == WindowEvent.WINDOW_LOST_FOCUS
				&& ((WindowEvent) event).getOppositeWindow() == null)
		{
			// Focus went to another application, which will receive the key releases.
			Arrays.fill(pressed, false);
		}
	}
	
	protected boolean isFromRegistered(AWTEvent event)
	{
		if (!(event.getSource() instanceof Component)) return false;
		boolean result = false;
		Component c = (Component) event.getSource();
		// Walks up the parent chain, so registering a container also excludes every component
		// inside it.
		while (c != null)
		{
			if (components.contains(c))
			{
				result = true;
				break;
			}
			
			c = c.getParent();
		}
		return result;
	}
	
	protected String pressedKeys()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pressed.length; i++)
		{
			if (pressed[i])
			{
				sb.append(i).append(".");
			}
		}
		return sb.toString();
	}
	
	public static interface ShortcutListener
	{
		void onPressed();
	}
}
