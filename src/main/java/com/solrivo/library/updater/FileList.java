/*
 * Describes one file entry of an update listing: its path, an action, and an optional checksum and
 * size. contentFiles changes the checksum when it merges entries.
 */
package com.solrivo.library.updater;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="file")
public class FileList {
    public enum _action {
        none, update, delete
    }
    @Element private String path;

    /**
     * This attribute is required, so the none default applies only to entries built in code with
     * the constructors.
     */
    @Attribute
    private _action action = _action.none;

    @Element(required=false)
    private long checksum;

    @Element(required=false)
    private long size;

    public FileList() {

    }
    public FileList(String fname, long chksum) {
        path = fname;
        checksum = chksum;
    }


    public String getPath() { return path; }
    public _action getAction() { return action; }
    public long getChecksum() { return checksum; }

    public long getSize() { return size; }

    public void setChecksum(long chksum) {
        checksum = chksum;
    }
}
