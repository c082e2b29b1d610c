/*
 * Builds a PushNotification from the child elements of the current XML element, copying the
 * apiKey, title, message and uri text into it and skipping id and any other element.
 * XmppClientStack.connect registers an instance under its element and namespace strings.
 */
package com.ralsadex.push.android.service.net;

import org.xmlpull.v1.XmlPullParser;

public final class NotificationParser implements org.jivesoftware.smack.c.a_2
{
	 @Override
	 public final org.jivesoftware.smack.packet.d a(XmlPullParser parser) throws Exception {
		 PushNotification notification = new PushNotification();
		 boolean done = false;
		 // depth is read while the parser sits on the opening tag, so the END_TAG at the same
		 // depth is that element's close; the children's closing tags are deeper or are consumed
		 // by nextText.
		 final int depth = parser.getDepth();
		 int eventType;
		 String apiKey;
		 String title;
		 String message;
		 String uri;
		 while (!done)
		 {
			 eventType = parser.next();
			 if (eventType == XmlPullParser.START_TAG)
			 {
				 if ("id".equals(parser.getName()))
				 {
					 // the id element is ignored
				 }
				 if ("apiKey".equals(parser.getName()))
				 {
					 apiKey = parser.nextText();
					 notification.setApiKey(apiKey);
				 }
				 if ("title".equals(parser.getName()))
				 {
					 title = parser.nextText();
					 notification.setTitle(title);
				 }
				 if ("message".equals(parser.getName()))
				 {
					 message = parser.nextText();
					 notification.setMessage(message);
				 }
				 if ("uri".equals(parser.getName()))
				 {
					 uri = parser.nextText();
					 notification.setUri(uri);
				 }
			 }else if (eventType == XmlPullParser.END_TAG)
			 {
				 // If a child element repeats, the later value overwrites the earlier one, since
				 // parsing continues until this depth is reached.
				 if (parser.getDepth() == depth)
				 {
					 done = true;
				 }
			 }
		 }
		return notification;
	 }
        
}
