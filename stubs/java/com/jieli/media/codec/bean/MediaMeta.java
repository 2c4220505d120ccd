package com.jieli.media.codec.bean;

/**
 * Stand-in for the camera SDK's media description, which no public registry serves. Only the
 * type is named (by OnAviThumbListener); nothing calls a member of it.
 */
public class MediaMeta {
}
