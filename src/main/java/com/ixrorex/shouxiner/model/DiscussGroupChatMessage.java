/*
 * Extends ChatMessage with a discussion group jid.
 */
package com.ixrorex.shouxiner.model;

public class DiscussGroupChatMessage extends ChatMessage {
	public String discussGroupJid;
}
