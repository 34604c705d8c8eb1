/*
 * Carries one legal text item across Android components as a Parcelable. The item holds its
 * language, type, position, order, selectable options, user-entered edit values, GDPR flag,
 * read-only flag and optional signature bytes. Parcel writing and reading follow one fixed field
 * order. The signature is length-prefixed so the reader can size its array before filling it.
 * Three public view fields let UI code attach layout and signature views to the item; they are not
 * parceled.
 */
package ifs.ra.obj;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.LinearLayout;

import ifs.ra.activities.GDPR_legaltext;
import ifs.ra.activities.LegalTextGroup;

import java.util.ArrayList;

public class TextoLegal implements Parcelable {
	private Long id;
	private Integer id_empresa;
	private String texto;
	private String idioma;
	private int tipo;
	private int posicion;
	private int orden;
	private int seleccionado;
	private String valores;
	/**
	 * Replaced by a fresh list in the Parcel constructor before readTypedList appends the parceled
	 * options.
	 */
	private ArrayList<OpcionTextoLegal> opciones = new ArrayList<OpcionTextoLegal>();
	public ArrayList<String> edits = new ArrayList<String>();			// edits contienen el texto que el usuario ha rellenado en los campos EditText
	private String question;
	private int gdpr;
	/**
	 * Written with writeValue so null, true and false all survive a Parcel round trip.
	 */
	public Boolean readonly = false;
	public byte[] signature = null;
	public String summary;
	private int shown = 0;
	private String title;


	private int check_all_options;

	public TextoLegal() {}

	@SuppressWarnings("unchecked")
	private TextoLegal(Parcel source) {
		id = source.readLong();
		id_empresa = source.readInt();
		texto = source.readString();
		idioma = source.readString();
		tipo = source.readInt();
		posicion = source.readInt();
		orden = source.readInt();
		seleccionado = source.readInt();
		valores = source.readString();
		opciones = new ArrayList<OpcionTextoLegal>();
		source.readTypedList(opciones, OpcionTextoLegal.CREATOR);
		question = source.readString();
		source.readStringList(edits);
		gdpr = source.readInt();
		readonly = (Boolean) source.readValue(null);
		check_all_options = source.readInt();
		summary = source.readString();

		// The int written before the array gives its length, and readByteArray requires the target
		// array to have that length. A 3-byte signature is read into a new byte[3] and a missing
		// one into byte[0], so signature is never null after unparceling.
		int auxInt = source.readInt();
		signature = new byte[auxInt];
		source.readByteArray(signature);
		shown = source.readInt();
		title = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id and id_empresa are boxed but written with writeLong and writeInt, so both must be set
		// before the item is parceled.
		dest.writeLong(id);
		dest.writeInt(id_empresa);
		dest.writeString(texto);
		dest.writeString(idioma);
		dest.writeInt(tipo);
		dest.writeInt(posicion);
		dest.writeInt(orden);
		dest.writeInt(seleccionado);
		dest.writeString(valores);
		dest.writeTypedList(opciones);
		dest.writeString(question);
		dest.writeStringList(edits);
		dest.writeInt(gdpr);
		dest.writeValue(readonly);
		dest.writeInt(check_all_options);
		dest.writeString(summary);

		// A null signature is written as length 0 plus an empty array, and as a side effect of
		// parceling the field itself is replaced by that empty array.
		if (signature != null) {
			dest.writeInt(signature.length);
		} else {
			dest.writeInt(0);
			signature = new byte[0];
		}
		dest.writeByteArray(signature);
		dest.writeInt(this.shown);
		dest.writeString(title);
	}

	public int getCheckAllOptions() {
		return check_all_options;
	}

	public int getGdpr() {
		return gdpr;
	}

	public Long getId() {
		return id;
	}
	
	public Integer getIdEmpresa() {
		return id_empresa;
	}
	
	public String getIdioma() {
		return idioma;
	}
	
	public ArrayList<OpcionTextoLegal> getOpciones() {
		return opciones;
	}

	public int getOrden() {
		return orden;
	}

	public int getPosicion() {
		return posicion;
	}

	public String getQuestion() {
		return question;
	}

	public int getSeleccionado() {
		return seleccionado;
	}

	public int getShown() {
		return shown;
	}

	public byte[] getSignature() {
		return signature;
	}

	public String getTexto() {
		return texto;
	}
	
	public int getTipo() {
		return tipo;
	}

	public String getTitle() {return title;}

	public String getValores() {
		return valores;
	}

	public void setCheckAllOptions(int check_all_options) {
		this.check_all_options = check_all_options;
	}

	public void setGdpr(int gdpr) {
		this.gdpr = gdpr;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setIdEmpresa(Integer id_empresa) {
		this.id_empresa = id_empresa;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	public void setOpciones(ArrayList<OpcionTextoLegal> opciones) {
		this.opciones = opciones;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}

	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setSeleccionado(int seleccionado) {
		this.seleccionado = seleccionado;
	}

	public void setShown(int shown) {
		this.shown = shown;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setValores(String valores) {
		this.valores = valores;
	}

	/**
	 * View references attached by UI code; writeToParcel skips them, so an item rebuilt from a
	 * Parcel has all three null.
	 */
	public LegalTextGroup.firma_view mfirma_view;
	public LinearLayout mContent;
	public GDPR_legaltext.firma_view gFirmaView;


		public static final Parcelable.Creator<TextoLegal> CREATOR = new Parcelable.Creator<TextoLegal>() {
			
			@Override
			public TextoLegal createFromParcel(Parcel source) {
				return new TextoLegal(source);
			}

			@Override
			public TextoLegal[] newArray(int size) {
				return new TextoLegal[size];
			}
			
	};
}
