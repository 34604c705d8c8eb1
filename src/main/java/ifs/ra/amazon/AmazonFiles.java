/*
 * A list wrapper that Jackson serializes through getFiles and setFiles, where getFiles returns the
 * live list. remove matches by identity, since AmazonFileData does not override equals.
 */
package ifs.ra.amazon;

import java.util.ArrayList;

public class AmazonFiles {
    private ArrayList<AmazonFileData> files = new ArrayList<>();

    public boolean add(AmazonFileData file) {
        return files.add(file);
    }

    public boolean remove(AmazonFileData file) {
        return files.remove(file);
    }

    public AmazonFileData get(int i) {
        return files.get(i);
    }

    public int size() {
        return files.size();
    }

    public ArrayList<AmazonFileData> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<AmazonFileData> files) {
        this.files = files;
    }

}
