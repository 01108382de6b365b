/*
 * LitePal row, saved through DataSupport, for one cached attachment: its name without extension,
 * its local path, its extension and the address it is uploaded to, each with a plain getter and
 * setter.
 */
package net.synero.baselibrary.dbmodel;

import org.litepal.crud.DataSupport;

/**
 * 巡查点附件缓存记录，属于一个 PatrolPoint（一对多，外键在本表）。
 */
public class PatrolFile extends DataSupport {

    // 不含扩展名的文件名
    private String filename;
    private String filepath;
    // 扩展名（含点，如 ".jpg"）
    private String filetype;
    // 附件上传地址
    private String url;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
