/*
 * Holds one inspection master (a group of IpvMaestroDetalle items) and the static helpers that
 * insert and look up master rows through DB_Recep. Unlike Ipv, only id, titulo and detalles travel
 * in a parcel; every other field comes back null or false after a round trip. Database failures
 * are printed and sent to Crashlytics instead of being thrown, so callers see only a false or
 * unchanged result.
 */
package ifs.ra.obj;

import android.app.Activity;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ifs.ra.db.DB_Recep;

import java.util.ArrayList;

public class IpvMaestro implements Parcelable {

    private Long id;
    private String titulo;
    private String marcado;
    private boolean hasObligatorios = false;

    private Long id_ra_ipv_inspeccion;
    private ArrayList<IpvMaestroDetalle> detalles = new ArrayList<IpvMaestroDetalle>();
    private String marca;
    private String fecultimaactu;
    private Integer orden;

    public IpvMaestro(){

    }

    /**
     * marcado is not set here and stays null; hasObligatorios keeps its false default until
     * checkHasDetallesObligatorios runs.
     */
    public IpvMaestro(Long id, String titulo, String marcado, Long id_ra_ipv_inspeccion, String marca, String fecultimaactu, Integer orden){

        this.id = id;
        this.titulo = titulo;
        this.setIdRaIpvInspeccion(id_ra_ipv_inspeccion);

        this.marca = marca;
        this.fecultimaactu = fecultimaactu;
        this.orden = orden;

    }



    /**
     * Opens and closes its own DB_Recep. An insert failure is logged with its stack trace and
     * recorded in Crashlytics, and the method still returns normally.
     */
    public static void insert(Long id, String titulo, String marca, Long id_ra_ipv_inspeccion, Integer importador, String fecha_ultima_actualizacion, Integer orden, Activity a) {
        DB_Recep myDBHelper = new DB_Recep(a);
        try {
            myDBHelper.abrir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            myDBHelper.insertIpvMaestro(id, titulo, marca, id_ra_ipv_inspeccion, importador, fecha_ultima_actualizacion, orden);
        } catch(Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log("E/CAR: IpvMaestro insert : " + e.getMessage() + " stacktrace : " + Log.getStackTraceString(e));
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        myDBHelper.cerrar();

    }
    /**
     * Uses the caller's DB_Recep without opening or closing it, so the caller must call abrir
     * before and cerrar after, which lets many inserts share one connection. Exceptions from
     * insertIpvMaestro are not caught here and reach the caller.
     */
    public static void insert(Long id, String titulo, String marca, Long id_ra_ipv_inspeccion, Integer importador, String fecha_ultima_actualizacion, Integer orden, Activity a, DB_Recep myDBHelper) {
        myDBHelper.insertIpvMaestro(id, titulo, marca, id_ra_ipv_inspeccion, importador, fecha_ultima_actualizacion, orden);
    }

    /**
     * True when a master row with this id exists; false both when none is found and when the query
     * throws.
     */
    public static Boolean exists(Activity a, Long id) {

        Boolean exists = false;
        DB_Recep myDBHelper = new DB_Recep(a);

        try {
            myDBHelper.abrir();
            String sql = "Select ID from RA_IPV_MAESTRO where ID = " + id;
            Cursor c = myDBHelper.Select(sql);
            c.moveToFirst();
            if(!c.isAfterLast()) exists = true;
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        myDBHelper.cerrar();

        return exists;

    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only id, titulo and detalles, in the order the Parcel constructor reads them. id is
     * unboxed by writeLong and must not be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.titulo);
        dest.writeTypedList(this.detalles);
    }

    private IpvMaestro(Parcel in) {
        this.id = in.readLong();
        this.titulo = in.readString();
        in.readTypedList(this.detalles, IpvMaestroDetalle.CREATOR);
    }

    public static final Parcelable.Creator<IpvMaestro> CREATOR = new Parcelable.Creator<IpvMaestro>() {
        @Override
        public IpvMaestro createFromParcel(Parcel source) {
            return new IpvMaestro(source);
        }

        @Override
        public IpvMaestro[] newArray(int size) {
            return new IpvMaestro[size];
        }
    };

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public ArrayList<IpvMaestroDetalle> getDetalles() {
        return detalles;
    }

    public void setDetalles(ArrayList<IpvMaestroDetalle> detalles) {
        this.detalles = detalles;
    }


    public Long getIdRaIpvInspeccion() {
        return id_ra_ipv_inspeccion;
    }

    public void setIdRaIpvInspeccion(Long id_ra_ipv_inspeccion) {
        this.id_ra_ipv_inspeccion = id_ra_ipv_inspeccion;
    }

    public String getMarca() { return marca; }

    public void setMarca(String marca) { this.marca = marca; }


    public String getFecultimaactu() {
        return fecultimaactu;
    }

    public void setFecultimaactu(String fecultimaactu) {
        this.fecultimaactu = fecultimaactu;
    }

    public Integer getOrden() { return orden; }

    public void setOrden(Integer orden) { this.orden = orden; }

    public boolean getHasObligatorios() {
        return hasObligatorios;
    }

    public void setHasObligatorios(boolean hasObligatorios) {
        this.hasObligatorios = hasObligatorios;
    }

    public String getMarcado() {
        return marcado;
    }

    public void setMarcado(String marcado) {
        this.marcado = marcado;
    }

    /**
     * Scans the detail rows of this master in ORDEN order and stops at the first with OBLIGATORIO
     * equal to 1, for example rows 0, 0, 1, 0 give true after the third row. The flag is reset
     * first, so a master with no details, or a query that throws, ends with false.
     */
    public void checkHasDetallesObligatorios(Activity a){
        hasObligatorios = false;
        DB_Recep myDBHelper = new DB_Recep(a);
        try {
            myDBHelper.abrir();
            String sql = "Select OBLIGATORIO from RA_IPV_DETALLE where ID_RA_IPV_MAESTRO = " + id + " ORDER BY ORDEN ASC";
            Cursor c = myDBHelper.Select(sql);
            c.moveToFirst();

            while(!c.isAfterLast()){
                int obligatorio = c.getInt(0);
                if(obligatorio == 1){
                    hasObligatorios = true;
                    break;
                }
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        myDBHelper.cerrar();
    }
}
