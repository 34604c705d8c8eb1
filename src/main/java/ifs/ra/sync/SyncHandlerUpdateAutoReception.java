/*
 * Turns a Recepcion and the signing details stored on this handler into one flat EDIT request for
 * the AutoReceptions method. Callers must call setRecepcion before the request is built, since
 * fillRequestParams reads it without a check; the other string fields default to empty. The reply
 * is accepted as is.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Globals;
import ifs.ra.Utils;
import ifs.ra.obj.Recepcion;

/**
 * Sends an EDIT of a reception, built from the set Recepcion plus the signature, email and
 * client's remark fields held here.
 */
public class SyncHandlerUpdateAutoReception extends SyncHandler
{
	/**
	 * Required; every reception field in the request is read from it when the request is filled.
	 */
	private Recepcion			recepcion;
	private String				firma			= "";
	private String				email		= "";
	private String				dnifirma	= "";
	private String				nomfirma	= "";
	private int					print			= 0;
	private String				observaciones	= "";

	public SyncHandlerUpdateAutoReception(Context c,
			SyncHandlerDelegate d)
	{
		super(c, d);
	}

	@Override
	protected void fillRequestParams(ObjectMapper mapper, ObjectNode rootNode)
	{
		super.fillRequestParams(mapper, rootNode);

		rootNode.put("operation", "EDIT");
		rootNode.put("id_ra_recepcion", recepcion.getId());
		// The receiver id comes from the global state rather than from the reception itself.
		rootNode.put("id_receptor", Globals.id_receptor_final);
		rootNode.put("id_matricula", recepcion.getIdMatricula());
		rootNode.put("branch_id", recepcion.getIdEmpresa());
		rootNode.put("id_cliente", recepcion.getIdCliente());
		rootNode.put("fechaentrega", recepcion.getFechaEntrega());
		rootNode.put("horaentrega", recepcion.getHoraEntrega());
		rootNode.put("kms", recepcion.getKms());
		// A reception with an empty date is stamped with the current date and time in the app's
		// date-time format; any other value is sent unchanged.
		if (recepcion.getFecha().equalsIgnoreCase(""))
			rootNode.put("fecha", Utils.getCurrentDateTimeFormat(Utils.getDateTimeFormat()));
		else
			rootNode.put("fecha", recepcion.getFecha());
		rootNode.put("combustible", recepcion.getCombustible());
		// The finished flag travels as a number: true becomes 1, false becomes 0.
		rootNode.put("finalizada", recepcion.getFinalizada() ? 1 : 0);
		rootNode.put("email", getEmail());
		rootNode.put("firma", getFirma());
		rootNode.put("dnifirma", getDniFirma());
		rootNode.put("nomfirma", getNomFirma());
		rootNode.put("nor", recepcion.getNor());
		rootNode.put("observaciones", observaciones);
	}

	public String getDniFirma()
	{
		return dnifirma;
	}

	public String getEmail()
	{
		return email;
	}

	public String getFirma()
	{
		return firma;
	}

	@Override
	protected String getMethod()
	{
		return "AutoReceptions";
	}

	public String getNomFirma()
	{
		return nomfirma;
	}
	
	public int getPrint()
	{
		return print;
	}

	public Recepcion getRecepcion()
	{
		return recepcion;
	}

	@Override
	protected boolean processJSON(JsonNode root)
	{
		return true;
	}

	public void setDniFirma(String dnifirma)
	{
		this.dnifirma = dnifirma;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setFirma(String firma)
	{
		this.firma = firma;
	}

	public void setNomFirma(String nomfirma)
	{
		this.nomfirma = nomfirma;
	}
	
	public void setPrint(int print)
	{
		this.print = print;
	}

	public void setObservaciones(String observaciones)
	{
		this.observaciones = observaciones;
	}

	public void setRecepcion(Recepcion recepcion)
	{
		this.recepcion = recepcion;
	}
}
