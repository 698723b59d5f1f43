/*
 * Supplies map tiles to the tile overlay. Each downloaded native tile is kept as a file, so later
 * requests read it from disk, and deeper zoom levels are served by cutting the enclosing native
 * tile into pieces. At or below maxNativeZoom, getTile calls loadTileBytes, which reads the disk
 * copy or downloads and merges the URLs that getTileUrls returns. Above that zoom, computeTileKey
 * finds the ancestor tile and splitIntoTiles decodes it into scale x scale WEBP sub-tiles held in
 * tileCache. takeCachedTile then hands each sub-tile out and removes it. Every access to tileCache
 * happens inside getTile under the map's own lock.
 */
package app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.amap.api.maps.model.Tile;
import com.amap.api.maps.model.TileProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class CachedTileProvider implements TileProvider {
   private final int tileWidth;
   private final int tileHeight;
   /**
    * Deepest zoom the source serves directly; tiles for any deeper zoom are derived from tiles at
    * this level.
    */
   private final int maxNativeZoom;
   /**
    * Sub-tiles keyed "zoom-tileX-tileY-scale-index"; an entry is removed when served, and the lock
    * on this map guards all reads and writes.
    */
   private final Map<String, Tile> tileCache;
   /**
    * Root of the on-disk tile tree, laid out as z/x/y.tile by getTileFile.
    */
   private final File cacheDir;
   private final Context context;

   public CachedTileProvider(Context context, int width, int height, int maxNativeZoom) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.tileWidth = width;
      this.tileHeight = height;
      this.maxNativeZoom = maxNativeZoom;
      this.cacheDir = context.getExternalCacheDir();
      this.context = context;
      this.tileCache = new LinkedHashMap<>();
   }

   /**
    * One URL per layer; the first is the base image and the rest are drawn over it by
    * mergeTileImages, which reads the first element unconditionally, so the list must not be
    * empty.
    */
   public abstract List<URL> getTileUrls(int x, int y, int z) throws MalformedURLException;

   @Override
   public Tile getTile(int x, int y, int z) throws MalformedURLException {
      // Native zoom: the bytes go to the map as they are, or NO_TILE when neither disk nor network
      // yields data.
      if (z <= this.maxNativeZoom) {
         byte[] data = this.loadTileBytes(x, y, z);
         Tile tile;
         String message;
         if (data == null) {
            tile = TileProvider.NO_TILE;
            message = "NO_TILE";
         } else {
            tile = Tile.obtain(this.tileWidth, this.tileHeight, data);
            message = "obtain(width, height, data)";
         }

         Intrinsics.checkNotNullExpressionValue(tile, message);
         return tile;
      }

      // Above the native zoom the tile is cut out of its ancestor tile
      CachedTileProvider.TileKey key = this.computeTileKey(x, y, z);
      // Must match the base name splitIntoTiles receives, since it appends "-index" to build the
      // same keys; e.g. maxNativeZoom 16 and request (10, 7, 18) give "16-2-1-4" and sub-tile
      // "16-2-1-4-14".
      String baseName = key.getZoom() + "-" + key.getTileX() + "-" + key.getTileY() + "-" + key.getScale();
      String subTileName = baseName + "-" + key.getIndex();
      Tile tile;
      // Lookup, loading and splitting run under one lock, so sibling requests cannot split the
      // same ancestor twice; a network fetch here makes other overzoom requests wait.
      synchronized (this.tileCache) {
         // A hit is removed, so asking again for the same sub-tile reloads the ancestor (from its
         // file if present) and splits it again.
         tile = this.takeCachedTile(subTileName);
         if (tile == null) {
            byte[] data = this.loadTileBytes(key.getTileX(), key.getTileY(), key.getZoom());
            if (data == null) {
               Tile noTile = TileProvider.NO_TILE;
               Intrinsics.checkNotNullExpressionValue(noTile, "NO_TILE");
               return noTile;
            }

            // A decode failure gives NO_TILE for this request only; the disk copy stays, so a
            // later request retries the split.
            if (!this.splitIntoTiles(baseName, data, key.getScale())) {
               Tile noTile = TileProvider.NO_TILE;
               Intrinsics.checkNotNullExpressionValue(noTile, "NO_TILE");
               return noTile;
            }

            // Taken straight after the split while the lock is still held, so no other request can
            // clear the cache in between.
            Tile split = this.takeCachedTile(subTileName);
            if (split == null) {
               split = TileProvider.NO_TILE;
               Intrinsics.checkNotNullExpressionValue(split, "NO_TILE");
            }

            return split;
         }
      }

      return tile;
   }

   /**
    * Disk first; getTileUrls is consulted only on a miss. A null from mergeTileImages writes no
    * file, so the tile is fetched again next time, while an unreadable existing file yields null
    * and NO_TILE without a download.
    */
   private final byte[] loadTileBytes(int x, int y, int z) throws MalformedURLException {
      File local = this.getTileFile(x, y, z);
      if (local.exists()) {
         return this.readFile(local);
      } else {
         List<URL> urls = this.getTileUrls(x, y, z);
         byte[] data = this.mergeTileImages(urls);
         if (data == null) {
            return null;
         } else {
            this.writeBytes(data, local);
            return data;
         }
      }
   }

   // Finds the native-zoom ancestor tile and the row-major index of the sub-tile inside it
   private final CachedTileProvider.TileKey computeTileKey(int x, int y, int z) {
      // Sub-tiles per side, 2 to the zoom difference: maxNativeZoom 16 and z 18 give 4, so one
      // native tile yields 16 sub-tiles.
      int scale = 1 << (z - this.maxNativeZoom);
      int baseTileX = x / scale;
      int baseTileY = y / scale;
      // Minus binds tighter than the shift, so baseTileY << z - max equals baseTileY * scale. For
      // x 10, y 7, scale 4: base (2, 1), row 7-4=3, column 10-8=2, index 3*4+2=14, the same
      // row-major order splitIntoTiles numbers in.
      return new CachedTileProvider.TileKey(baseTileX, baseTileY, this.maxNativeZoom, scale, (y - (baseTileY << z - this.maxNativeZoom)) * scale + (x - (baseTileX << z - this.maxNativeZoom)));
   }

   /**
    * Returns the entry and removes it, or null when absent, so each split sub-tile is handed out
    * at most once.
    */
   private final Tile takeCachedTile(String key) {
      Tile tile;
      if (this.tileCache.containsKey(key)) {
         tile = this.tileCache.get(key);
         this.tileCache.remove(key);
         return tile;
      } else {
         return null;
      }
   }

   // Cuts the image into divisionFactor x divisionFactor sub-tiles and puts them into the cache
   private final boolean splitIntoTiles(String tileBaseName, byte[] rawData, int divisionFactor) {
      boolean result = true;

      try {
         // Any failure from here on, including bytes the decoder cannot read, is caught below and
         // becomes false; sub-tiles put before the failure stay cached.
         BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(rawData, 0, rawData.length, true);
         Intrinsics.checkNotNullExpressionValue(decoder, "newInstance(data, 0, data.size, true)");
         // Region size comes from the configured tile size, not the decoded image: 256 and factor
         // 4 give 64 x 64. Integer division drops any remainder, so pixels beyond dw *
         // divisionFactor are never covered.
         int dw = this.tileWidth / divisionFactor;
         int dh = this.tileHeight / divisionFactor;
         int index = 0;

         for (int y = 0; y < divisionFactor; y++) {
            for (int x = 0; x < divisionFactor; x++) {
               Rect region = new Rect(x * dw, y * dh, (x + 1) * dw, (y + 1) * dh);
               Bitmap decoded = decoder.decodeRegion(region, (BitmapFactory.Options)null);
               ByteArrayOutputStream out = new ByteArrayOutputStream();
               // Each piece is re-encoded as WEBP at quality 80 and its Bitmap is recycled at
               // once, so only one decoded region is held at a time.
               decoded.compress(Bitmap.CompressFormat.WEBP, 80, out);
               decoded.recycle();
               String subTileName = tileBaseName + "-" + index;
               byte[] bytes = out.toByteArray();
               // The cache is bounded by dropping every entry once it holds more than 64, only
               // before a split, so that none of the split's own sub-tiles is dropped.
               if (index == 0 && this.tileCache.size() > 64) {
                  this.tileCache.clear();
               }

               // The sub-tile declares the smaller region size, not the provider's tile size.
               Tile tile = Tile.obtain(dw, dh, bytes);
               Intrinsics.checkNotNullExpressionValue(tile, "obtain(dw, dh, out)");
               this.tileCache.put(subTileName, tile);
               index++;
            }
         }

         decoder.recycle();
      } catch (Exception e) {
         result = false;
      }

      return result;
   }

   // Downloads every layer and draws the later ones over the first
   private final byte[] mergeTileImages(List<URL> urls) {
      // A null base ends the merge and returns null, so a failed base layer means no tile even if
      // later layers would load.
      byte[] base = this.downloadBytes(urls.get(0));
      if (base != null && urls.size() != 1) {
         try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoded unscaled and mutable so the Canvas can draw onto the base at its true pixel
            // size.
            options.inScaled = false;
            options.inMutable = true;
            Bitmap merged = BitmapFactory.decodeByteArray(base, 0, base.length, options);
            Canvas canvas = new Canvas(merged);
            Rect bounds = new Rect(0, 0, merged.getWidth(), merged.getHeight());

            for (int index = 1; index < urls.size(); index++) {
               byte[] data = this.downloadBytes(urls.get(index));
               if (data != null) {
                  Bitmap tile = BitmapFactory.decodeByteArray(data, 0, data.length);
                  // Each layer is stretched to the base's bounds, so layers of another size still
                  // line up; layers that fail to download are skipped.
                  canvas.drawBitmap(tile, null, bounds, null);
                  tile.recycle();
               }
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            merged.compress(Bitmap.CompressFormat.WEBP, 80, out);
            merged.recycle();
            return out.toByteArray();
         } catch (Exception e) {
            // Any failure, such as an undecodable base, falls back to the base bytes without
            // overlays.
            return base;
         }
      }

      return base;
   }

   private final File getTileFile(int x, int y, int z) {
      // The z/x directory is created on demand; if mkdirs fails, the later write fails and
      // writeBytes ignores it.
      File dir = new File(this.cacheDir, z + "/" + x);
      if (!dir.exists()) {
         dir.mkdirs();
      }

      return new File(dir, y + ".tile");
   }

   /**
    * Reads the whole file into memory in 4 KB chunks; any exception yields null.
    */
   private final byte[] readFile(File f) {
      try {
         BufferedInputStream input = new BufferedInputStream(new FileInputStream(f));
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         byte[] buffer = new byte[4096];

         while(true) {
            int read = input.read(buffer);
            if (read == -1) {
               input.close();
               byte[] bytes = output.toByteArray();
               output.close();
               return bytes;
            }

            output.write(buffer, 0, read);
         }
      } catch (Exception e) {
         return null;
      }
   }

   private final byte[] downloadBytes(URL url) {
      try {
         // The URL string goes through TileServer.resolve with the context, and the string it
         // returns is what gets opened; any exception yields null.
         InputStream input = new URL(TileServer.resolve(this.context, url.toString())).openStream();
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         byte[] buffer = new byte[4096];

         while(true) {
            int read = input.read(buffer);
            if (read == -1) {
               input.close();
               byte[] bytes = output.toByteArray();
               output.close();
               return bytes;
            }

            output.write(buffer, 0, read);
         }
      } catch (Exception e) {
         return null;
      }
   }

   /**
    * Write errors are ignored; the caller still returns the bytes, and only the disk copy is
    * missing.
    */
   private final void writeBytes(byte[] data, File file) {
      try {
         FileOutputStream fos = new FileOutputStream(file);
         fos.write(data);
         fos.close();
      } catch (Exception e) {
      }

   }

   @Override
   public int getTileWidth() {
      return this.tileWidth;
   }

   @Override
   public int getTileHeight() {
      return this.tileHeight;
   }

   /**
    * Ancestor tile coordinates at maxNativeZoom, sub-tiles per side, and the row-major position of
    * the requested sub-tile within the ancestor.
    */
   private static final class TileKey {
      private final int tileY;
      private final int scale;
      private final int index;
      private final int tileX;
      private final int zoom;

      public TileKey(int tileX, int tileY, int zoom, int scale, int index) {
         this.tileX = tileX;
         this.tileY = tileY;
         this.zoom = zoom;
         this.scale = scale;
         this.index = index;
      }

      public final int getIndex() {
         return this.index;
      }

      public final int getTileX() {
         return this.tileX;
      }

      public final int getScale() {
         return this.scale;
      }

      public final int getTileY() {
         return this.tileY;
      }

      public final int getZoom() {
         return this.zoom;
      }
   }
}
