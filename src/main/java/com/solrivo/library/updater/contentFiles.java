/*
 * Holds a file listing with imei, root, version and url attributes and an inline list of file
 * entries; it serves as both the local and the remote listing. Entries are keyed by exact path.
 * Adding a FileList merges by path, while the overload that takes a name and a checksum always
 * appends.
 */
package com.solrivo.library.updater;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class contentFiles {

    @Attribute(required=false)
    private String imei = "";

    @Attribute(required=false)
    private String root;

    @Attribute(required=false)
    private int version = 0;

    @Attribute(required=false)
    private String url;

    @ElementList(inline=true,  required=false, name="file")
    private ArrayList<FileList> files=null;

    public contentFiles() {
        // Keeps the list non-null for listings built in code, so adds and counts work before any
        // file exists.
        files = new ArrayList<FileList>();
    }

    public void setImei (String imei) {
        this.imei = imei;
    }

    public void addFile(String fname, long checksum) {
        FileList f = new FileList(fname, checksum);
        files.add(f);
    }

    public void deleteFile (String fname) {
        // Matching uses only the path, so the zero checksum on this probe entry has no effect.
        FileList f = new FileList(fname, 0);
        deleteFile (f);
    }

    public void addFile(FileList file) {
        FileList existing = findFile (file.getPath());
        // When the path already exists, the existing entry is kept and only takes the new
        // checksum; its size and action stay unchanged.
        if (existing == null)
            files.add(file);
        else
            existing.setChecksum (file.getChecksum());
    }

    public void deleteFile (FileList file) {
        FileList f = findFile(file.getPath());
        if (f != null) {
            files.remove(f);
        }
    }

    public int countFiles() {
        return files.size();
    }

    public String getRoot() {
        return root;
    }

    public FileList get(int i) {
        return files.get(i);
    }

    public FileList findFile(String fpath) {
        for (FileList f : files)
            if (f.getPath().equals(fpath))
                return f;
        return null;
    }

    public ArrayList<FileList> getAPKs() {
        ArrayList<FileList> apks = new ArrayList<FileList>();
        // The suffix match is case-sensitive, so a path ending in .APK is not returned.
        for (FileList f : files)
            if (f.getPath().endsWith(".apk"))
                apks.add(f);

        return apks;
    }

    public long getTotalSize() {
        long total = 0;
        // Entries without a size element add 0, so sizes of 100, 250 and none total 350.
        for (FileList f: files)
            total += f.getSize();

        return total;
    }

    public int getVersion() {
        return version;
    }
}
