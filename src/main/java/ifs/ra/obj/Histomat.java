/*
 * Plain record of nine values, each with a getter and a setter and no checks or conversions. Every
 * field has a boxed or String type, so each getter returns null until its setter runs.
 */
package ifs.ra.obj;

public class Histomat {
    private String descripcion;
    /**
     * descuento, fecha and km are kept as raw Strings, so nothing here parses them as numbers or
     * dates; callers must parse them.
     */
    private String descuento;
    private String fecha;
    private String km;
    private Integer id;
    private Integer idMatricula;
    /**
     * Amounts and unit counts are boxed Doubles, so they can be null and must be checked before
     * they are unboxed in arithmetic.
     */
    private Double importe;
    private Double precio;
    private Double unidades;

    public String getDescripcion() {
        return descripcion;
    }

    public String getDescuento() {
        return descuento;
    }

    public String getFecha() {
        return fecha;
    }

    public Integer getId() {
        return id;
    }

    public Integer getIdMatricula() {
        return idMatricula;
    }

    public Double getImporte() {
        return importe;
    }

    public String getKm() {
        return km;
    }

    public Double getPrecio() {
        return precio;
    }

    public Double getUnidades() {
        return unidades;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setDescuento(String descuento) {
        this.descuento = descuento;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIdMatricula(Integer idMatricula) {
        this.idMatricula = idMatricula;
    }

    public void setImporte(Double importe) {
        this.importe = importe;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public void setPrecio(Double precio) {
        this.precio = precio;
    }

    public void setUnidades(Double unidades) {
        this.unidades = unidades;
    }
}
