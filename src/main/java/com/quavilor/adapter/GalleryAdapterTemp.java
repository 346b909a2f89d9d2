package com.quavilor.adapter;

/**
 * Placeholder type of the gallery screen's unused field of the same name; the screen shows albums through
 * {@link GalleryAdapter}.
 */
public class GalleryAdapterTemp {
}
