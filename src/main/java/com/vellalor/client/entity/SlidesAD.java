package com.vellalor.client.entity;

// A home-screen slide: image and the page it opens.
public class SlidesAD {

    private String img;
    private String redirect;

    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public String getRedirect() { return redirect; }
    public void setRedirect(String redirect) { this.redirect = redirect; }
}
