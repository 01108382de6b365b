/*
 * Serves map tiles to the AMap 2D map library from image files on local storage. getTile builds a
 * file path from the tile's column, row and zoom by filling the basePath format string. It reads
 * the whole file into memory through readTileBytes and wraps the bytes as a fixed 256 by 256 tile.
 * A missing or unreadable file yields null instead of a tile.
 */
package net.synero.filesquery.utils;

import android.util.Log;

import com.amap.api.maps2d.model.Tile;
import com.amap.api.maps2d.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 高德地图本地切图
 */
public class LocalTileProvider implements TileProvider {
    /**
     * Format string with three %s slots, filled in order with the level, row and column parts
     * built in getTileFilename.
     */
    private String basePath;

    public LocalTileProvider(String path){
        this.basePath=path;
    }

    @Override
    public final Tile getTile(int x, int y, int zoom){
        byte[] pic = readTileBytes(new File(getTileFilename(x, y, zoom)));
        if (pic == null) {
            return null;
        }
        return new Tile(256, 256, pic);
    }

    private String getTileFilename(int x, int y, int zoom) {
        String LString=null;
            // Levels are padded to two digits: zoom 5 gives L05 and zoom 12 gives L12.
            if(zoom>=10){
                LString = "L" + zoom;
            }else {
                LString = "L0" + zoom;
            }

            // Row and column are written as eight lowercase hex digits, so y = 26 gives R0000001a
            // and x = 255 gives C000000ff.
            String RString = String.format("%s%08x", "R", y);
            String CString = String.format("%s%08x", "C", x);

            Log.e("LocalTileTileProvider", "getTileFilename: "+String.format(basePath, LString, RString, CString) );
        return  String.format(basePath, LString, RString, CString);
    }

    
    // 低内存时捕获OutOfMemoryError，避免闪退
    private byte[] readTileBytes(File f) {
        if (f.exists()) {
            ByteArrayOutputStream out = null;
            FileInputStream in = null;
            try {
                out = new ByteArrayOutputStream();
                in = new FileInputStream(f);
                byte[] data = new byte[16*1024];
                int count = -1;
                while ((count = in.read(data, 0, 16*1024)) != -1)
                    out.write(data, 0, count);
                out.flush();
                return out.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (OutOfMemoryError ex){
                ex.printStackTrace();
            } finally {
                try{
                    if(in!=null){
                        in.close();
                    }
                }catch(Exception e){}

                try{
                    if(out!=null){
                        out.close();
                    }
                }catch(Exception e){}
            }
        }
        return null;
    }


    @Override
    public int getTileHeight() {
        return 256;
    }

    @Override
    public int getTileWidth() {
        return 256;
    }


}
