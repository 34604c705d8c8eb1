/*
 * Maps each kind of package part to its MIME type and to either a list of file extensions or a
 * fixed file path. getContentTypeByFileName resolves a file name back to a constant. It first
 * tries the fixed paths and then matches the extension without regard to case.
 */
package com.renreria.ink.willformat;

public enum ContentType {
    IMAGE_PNG("image/png", new String[]{"png"}),
    IMAGE_JPEG("image/jpeg", new String[]{"jpeg", "jpg"}),
    WILL_PATHS("application/vnd.willfileformat.path+protobuf", new String[]{"protobuf"}),
    WILL_PAINTS("application/vnd.willfileformat.paint+protobuf", Format.PAINTS_FILEPATH),
    CORE_PROPERTIES("application/vnd.openxmlformats-package.core-properties+xml", Format.CORE_PROPERTIES_FILEPATH),
    EXTENDED_PROPERTIES("application/vnd.willfileformat.extended-properties+xml", Format.EXTENDED_PROPERTIES_FILEPATH),
    SECTION("image/svg+xml", new String[]{"svg"});

    private String contentType;
    private String[] extension;
    private String filenameOverride;

    /**
     * Extension-based constants; the first array entry is what getExtension returns, for example
     * jpeg for IMAGE_JPEG.
     */
    ContentType(String contentType, String[] extension) {
        this.contentType = contentType;
        this.extension = extension;
        this.filenameOverride = null;
    }

    ContentType(String contentType, String filenameOverride) {
        this.contentType = contentType;
        this.extension = null;
        this.filenameOverride = filenameOverride;
    }

    public String getExtension() {
        return (extension == null) ? null : extension[0];
    }

    /**
     * The fixed-path pass runs first, so a name ending with a constant's path wins over any
     * extension match. For image.JPG the second pass takes JPG and matches jpg in IMAGE_JPEG. A
     * name with no matching extension returns null, and a null filename throws
     * NullPointerException.
     */
    public static ContentType getContentTypeByFileName(String filename) {
        String fileExt = getExtensionFromFilename(filename);
        for(ContentType ct: ContentType.values()){
            if (ct.getExtensions() == null && filename.endsWith(ct.getFilenameOverride())){
                return ct;
            }
        }
        for(ContentType ct: ContentType.values()) {
            if (ct.getExtensions() != null) {
                for (String ext : ct.getExtensions()) {
                    if (fileExt.equalsIgnoreCase(ext)) {
                        return ct;
                    }
                }
            }
        }
        return null;
    }


    private static String getExtensionFromFilename(String filename) {
        String fileExt = "";
        // index > 0 ignores a dot in the first position, so .png yields an empty extension and no
        // match.
        int index = filename.lastIndexOf('.');
        if (index > 0)
            fileExt = filename.substring(index+1);
        return fileExt;
    }

    public String getContentType() {
        return contentType;
    }

    public String[] getExtensions() {
        return extension;
    }

    public String getFilenameOverride() {
        return filenameOverride;
    }
}
