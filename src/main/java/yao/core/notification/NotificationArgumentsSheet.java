package yao.core.notification;

import yao.core.utilities.Utilities;

/**
 * The arguments of a push notification.
 * Body format: `key:value;key:value...` (split at the first ':', keys id, date (seconds), title, text,
 * ticker, url, icon (drawable name or id), sound, vibrate, forcerepeat ("true" or "1")); values hold no ';'.
 */
public class NotificationArgumentsSheet {
	private String id;
	public long date;
	public String title, text, ticker, url, icon;
	public boolean sound = true, vibrate, forcerepeat;

	public NotificationArgumentsSheet parseArguments(String body) {
		if (body == null)
			return this;
		for (String item : body.split(";")) {
			int i = item.indexOf(':');
			if (i < 0)
				continue;
			String key = item.substring(0, i).trim().toLowerCase(), value = item.substring(i + 1).trim();
			boolean on = value.equalsIgnoreCase("true") || value.equals("1");
			if (key.equals("id"))
				id = value;
			else if (key.equals("date"))
				try {
					date = Long.parseLong(value);
				} catch (NumberFormatException e) {
				}
			else if (key.equals("title"))
				title = value;
			else if (key.equals("text"))
				text = value;
			else if (key.equals("ticker"))
				ticker = value;
			else if (key.equals("url"))
				url = value;
			else if (key.equals("icon"))
				icon = value;
			else if (key.equals("sound"))
				sound = on;
			else if (key.equals("vibrate"))
				vibrate = on;
			else if (key.equals("forcerepeat"))
				forcerepeat = on;
		}
		return this;
	}

	public int getId(int defaultId) {
		return Utilities.getInt(id, defaultId);
	}
}
