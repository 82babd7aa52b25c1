/*
 * Stand-in for a Google+ profile of Google Play services (can't run here): the getters the app
 * reads, with what a test passed to the constructor.
 */
package com.google.android.gms.plus.model.people;

public class Person {

    public static class Image {

        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String id;
    private final String displayName;
    private final Image image;

    /** imageUrl ends with a size parameter like the real one, e.g. "...photo.jpg?sz=50". */
    public Person(String id, String displayName, String imageUrl) {
        this.id = id;
        this.displayName = displayName;
        this.image = new Image(imageUrl);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Image getImage() {
        return image;
    }
}
