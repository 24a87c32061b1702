/*
 * Watches all key and window-focus events in the application through the default toolkit and
 * records held key codes in keysDown. On each key press it rebuilds a string of the held codes. If
 * a shortcut is registered under exactly that string, its listener runs, unless the event came
 * from inside an added component. register and currentKeys must build keys in the same ascending
 * "code." form.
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

public class ShortcutManager implements AWTEventListener 
{
	public interface ShortcutListener
	{
		void onShortcut();
	}
	
	public Map<String, ShortcutListener> shortcuts;
	
	public Set<Component> components;
	
	public boolean[] keysDown = new boolean[256];
	
	public static ShortcutManager INSTANCE = new ShortcutManager();
	
	public ShortcutManager()
	{
		components = new HashSet<Component>();
		shortcuts = new HashMap<String, ShortcutListener>();
		// Each new instance subscribes itself here, so INSTANCE is already listening once the
		// class loads.
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK | AWTEvent.WINDOW_FOCUS_EVENT_MASK);
	}
	
	public void eventDispatched(AWTEvent event)
	{
		if (event.getClass() == KeyEvent.class)
		{
			KeyEvent keyEvent = (KeyEvent) event;
			// Codes above 255 would overflow keysDown, so such keys are neither tracked nor
			// matched.
			if (keyEvent.getKeyCode() > 255) return;
			if (keyEvent.getID() == KeyEvent.KEY_PRESSED)
			{
				keysDown[keyEvent.getKeyCode()] = true;
				// Matching uses the whole held set, so one extra held key blocks a shortcut.
				String key = currentKeys();
				ShortcutListener listener = shortcuts.get(key);
				if (listener != null)
				{
					// Added components act as exclusions: a press inside one or any of its
					// descendants fires nothing.
					if (!isInRegisteredComponent(event))
					{
						listener.onShortcut();
					}
				}
			}
			else if (keyEvent.getID() == KeyEvent.KEY_RELEASED)
			{
				keysDown[keyEvent.getKeyCode()] = false;
			}
		}
		else if (event instanceof WindowEvent && event.getID() == WindowEvent.WINDOW_LOST_FOCUS
				&& ((WindowEvent) event).getOppositeWindow() == null)
		{
			// Focus went to another application, which will receive the key releases.
			Arrays.fill(keysDown, false);
		}
	}
	
	protected String currentKeys()
	{
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < keysDown.length; i++)
		{
			if (keysDown[i])
			{
				key.append(i).append(".");
			}
		}
		return key.toString();
	}
	
	protected boolean isInRegisteredComponent(AWTEvent event)
	{
		if (event.getSource() instanceof Component)
		{
			boolean result = false;
			Component source = (Component) event.getSource();
			while (source != null)
			{
				if (components.contains(source))
				{
					result = true;
					break;
				}
				else
				{
					source = source.getParent();
				}
			}
			return result;
		}
		else
		{
			return false;
		}
	}
	
	public static ShortcutManager getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 * Registers a shortcut.
	 * @param listener the callback.
	 * @param args the key codes.
	 */
	public void register(ShortcutListener listener, int... args)
	{
		StringBuilder key = new StringBuilder();
		// Sorting mutates the caller's array and makes argument order irrelevant: register(l, 65,
		// 17) yields "17.65.", the same string currentKeys gives with both held.
		Arrays.sort(args);
		for (int i = 0; i < args.length; i++)
		{
			key.append(args[i]).append(".");
		}
		// The first listener for a combination stays, and later ones are ignored.
		if (!shortcuts.containsKey(key.toString()))
		{
			shortcuts.put(key.toString(), listener);
		}
	}

	public void unregister(ShortcutListener listener)
	{
		String key = null;
		for (Map.Entry<String, ShortcutListener> shortcut : shortcuts.entrySet())
		{
			if (shortcut.getValue().equals(listener))
			{
				key = shortcut.getKey();
			}
		}
		// Only the last match iteration meets is removed. With no match the key is null and
		// nothing is removed.
		shortcuts.remove(key);
	}
	
	public void addComponent(Component component)
	{
		components.add(component);
	}
	
	public void removeComponent(Component component)
	{
		components.remove(component);
	}
}
