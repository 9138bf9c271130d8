/*
 * Holds one text value with its getter and setter.
 */
package com.vellalor.client.entity;

// A system message.
public class MyAnnouncement {

    private String content;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
