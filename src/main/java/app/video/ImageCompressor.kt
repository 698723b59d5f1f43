package app.video

/**
 * The compressor the image picker is handed for the photos it returns; the picker stand-in in
 * stubs/t9 keeps the picked files as they are and calls nothing on it.
 */
class ImageCompressor
