/*
 * Plain holder for one media item's metadata: ids, names, a title, flags for video, audio and
 * document, a status and a device path. It has no logic. The no-arg constructor gives every id and
 * flag a starting value, so most getters return 0, false or an empty string, while content,
 * keyname and titulo stay null until set.
 */
package ifs.ra.obj;

public class Foto {
    private Long id;
    private String content;
    private String keyname;
    private String filename;
    private String titulo;
    private Boolean is_video;
    private Boolean is_audio;
    private Boolean is_document;
    private String url_video;
    private Long id_enlace;
    private Long id_intern;
    private int source;
    public long ref_id;
    private short status;
    /**
     * Public, so it can be set directly as well as through setParent_id.
     */
    public long parent_id;
    public String device_path;

    /**
     * Boxes the primitive into a Long; setParent_id unboxes its argument, so passing null throws
     * NullPointerException.
     */
    public Long getParent_id() {
        return parent_id;
    }

    public void setParent_id(Long parent_id) {
        this.parent_id = parent_id;
    }

    public Foto() {
        this.id = 0L;
        this.is_video = false;
        this.is_audio = false;
        this.is_document = false;
        this.id_enlace = 0L;
        this.id_intern = 0L;
        this.source = 0;
        this.ref_id = 0;
        this.status = 0;
        this.parent_id = 0L;
        this.device_path = "";
        this.filename = "";
        this.url_video = "";
    }

    public String getContent() {
        return this.content;
    }

    public String getFilename() {
        return this.filename;
    }

    public Long getId() {
        return this.id;
    }

    public Long getIdEnlace() {
        return this.id_enlace;
    }

    public Long getIdIntern() {
        return this.id_intern;
    }

    /**
     * The Boolean flags start false, but the setters accept null, and unboxing a null in a
     * condition throws NullPointerException.
     */
    public Boolean getIsAudio() {
        return this.is_audio;
    }

    public Boolean getIsDocument() {
        return this.is_document;
    }

    public Boolean getIsVideo() {
        return this.is_video;
    }

    public String getKeyname() {
        return this.keyname;
    }

    public int getSource() {
        return this.source;
    }

    /**
     * status is a short, so the caller must cast values outside -32768 to 32767 before passing
     * them to setStatus.
     */
    public short getStatus() {
        return this.status;
    }

    public String getTitulo() {
        return this.titulo;
    }

    public String getUrlVideo() {
        return this.url_video;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdEnlace(Long id_enlace) {
        this.id_enlace = id_enlace;
    }

    public void setIdIntern(Long id_intern) {
        this.id_intern = id_intern;
    }

    public void setIsAudio(Boolean is_audio) {
        this.is_audio = is_audio;
    }

    public void setIsDocument(Boolean is_document) {
        this.is_document = is_document;
    }

    public void setIsVideo(Boolean is_video) {
        this.is_video = is_video;
    }

    public void setKeyname(String keyname) {
        this.keyname = keyname;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setUrlVideo(String url_video) {
        this.url_video = url_video;
    }
}
