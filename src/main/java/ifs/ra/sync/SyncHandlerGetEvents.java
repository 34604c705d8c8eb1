package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.R;
import ifs.ra.views.WeekViewEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Requests server method "getAgenda" for one day and one branch and builds a WeekViewEvent per
 * item. The colors come from resources through the stored context.
 */
public class SyncHandlerGetEvents extends SyncHandler {
	private Calendar data = null;
	private String id_empresa = "";
	private Context activity;

	private ArrayList<WeekViewEvent> events = new ArrayList<WeekViewEvent>();

	/**
	 * Constructor.
	 * @param activity			El contexto.
	 * @param handlerDelegate	El delegado que se encargará de la respuesta
	 * 							del servidor.
	 */
	public SyncHandlerGetEvents(Context activity, SyncHandlerDelegate handlerDelegate) {
		super(activity,handlerDelegate);
		// Kept for the resource lookups in processJSON.
		this.activity=activity;
	}
	
	/**
	 * Construye los parámetros de la conexión. Además de los de la clase base, se envían:
	 * 
	 * fecha_inicio : Fecha inicio del intervalo en el que se quieren recibir las citas (formato yyyy-MM-dd)
	 * fecha_fin : Fecha fin del intervalo en el que se quieren recibir las citas (formato yyyy-MM-dd)
	 * branch_id : Identificador de la empresa
	 * 
	 * @param omapper	Objeto mapper de JSON.
	 * @param on		Nodo de objeto JSON que se puede modificar para incluir los parámetros necesarios. 
	 */
	@Override
	protected void fillRequestParams(ObjectMapper omapper, ObjectNode on) {
		Calendar c;
		String f;
		
		super.fillRequestParams(omapper, on);
		
		// setData must be called before the request. data starts as null, so c.getTime() would
		// throw.
		c = getData();
		
		// The same date is sent as start and end, so the request covers a single day.
		f = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		on.put("fecha_inicio", f);
		on.put("fecha_fin",f);

		on.put("branch_id", getId_empresa());
	}
	
	/**
	 * Procesa la respuesta del servidor.
	 * @param root	Nodo JSON con toda la respuesta del servidor.
	 * @return		true si se ha procesado correctamente.
	 */
	@Override
	protected boolean processJSON(JsonNode root) {
		JsonNode result = root.get("result");
		
		WeekViewEvent evt;
		String cliente;
		Calendar startTime;
		Calendar endTime;
		
		getEvents().clear();
		if( result.has("items") ) {
			for( JsonNode item : result.get("items") ) {
				int startYear = 0, startMonth = 0, startDay = 0, startHour = 0, startMinute = 0;
				int endYear = 0, endMonth = 0, endDay = 0, endHour = 0, endMinute = 0;

				cliente = stringFromJSON("firstname",item) + " " +
						stringFromJSON("lastname",item);

				// Items must carry fecha_inicio and fecha_fin as dd/MM/yyyy HH:mm in the device's
				// default time zone.
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");

				Date fechaIni = null;
				Date fechaFin = null;

				// The fields are assigned only after both dates parse. If either fails, all ten
				// stay 0, the trace is printed and the event is still added.
				try {
					fechaIni = format.parse(stringFromJSON("fecha_inicio",item));
					fechaFin = format.parse(stringFromJSON("fecha_fin",item));
					// Date.getYear is years since 1900 and getMonth is zero-based. For example,
					// year 2000 gives 100 and January gives 0.
					startYear = fechaIni.getYear();
					startMonth = fechaIni.getMonth();
					startDay = fechaIni.getDate();
					startHour = fechaIni.getHours();
					startMinute = fechaIni.getMinutes();
					endYear = fechaFin.getYear();
					endMonth = fechaFin.getMonth();
					endDay = fechaFin.getDate();
					endHour = fechaFin.getHours();
					endMinute= fechaFin.getMinutes();
				} catch (ParseException e) {
					e.printStackTrace();
				}


				evt = new WeekViewEvent(longFromJSON("id",item), cliente,
						startYear,
						startMonth,
						startDay,
						startHour,
						startMinute,
						endYear,
						endMonth,
						endDay,
						endHour,
						endMinute
				);

				evt.setMatricula(stringFromJSON("plate",item));
				evt.setMatriculaText(stringFromJSON("plate",item));
				evt.setModel(stringFromJSON("model",item));
				evt.setMarca(stringFromJSON("brand",item));
				evt.setNor(stringFromJSON("nor", item));

				// Only finalizada == 1 gets the disabled color. Every other value, including a
				// missing field, gets the main color.
				if(intFromJSON("finalizada",item)==1)
					evt.setColor(activity.getResources().getColor(R.color.disabled_button_color));
				else evt.setColor(activity.getResources().getColor(R.color.main_color));

				// When both dates parsed, the item's dates are used as they are. Otherwise the
				// current date is kept, with only hour and minute taken from the fields.
				startTime = Calendar.getInstance();
				startTime.set(Calendar.HOUR_OF_DAY, startHour);
				startTime.set(Calendar.MINUTE, startMinute);
				if (fechaFin != null) startTime.setTime(fechaIni);

				endTime = Calendar.getInstance();
				endTime.set(Calendar.HOUR_OF_DAY, endHour);
				endTime.set(Calendar.MINUTE, endMinute);
				if (fechaFin != null) endTime.setTime(fechaFin);

				evt.setStartTime(startTime);
				evt.setEndTime(endTime);

				//Datos del cliente
				evt.setVatNumber(stringFromJSON("vat_number",item));
				evt.setTelephone(stringFromJSON("telephone",item));
				evt.setName(stringFromJSON("name",item));
				evt.setLastname(stringFromJSON("lastname",item));
				evt.setCompany(stringFromJSON("company",item));
				evt.setMail(stringFromJSON("mail",item));
				evt.setCity(stringFromJSON("city",item));
				evt.setPostalCode(stringFromJSON("postal_code",item));
				evt.setMobile(stringFromJSON("mobile",item));
				evt.setAddress(stringFromJSON("address",item));

				evt.setIdCompany(intFromJSON("branch_id",item));

				getEvents().add(evt);

			}
		}
		
		return true;
	}

	public Calendar getData() {
		return data;
	}

	public ArrayList<WeekViewEvent> getEvents() {
		return events;
	}

	public String getId_empresa() {
		return id_empresa;
	}
	
	/**
	 * Devuelve el método de llamada del servidor.
	 * 
	 * @return	El método.
	 */
	@Override
	protected String getMethod() {
		return "getAgenda";
	}

	public void setData(Calendar data) {
		this.data = data;
	}

	public void setEvents(ArrayList<WeekViewEvent> events) {
		this.events = events;

	}
	
	public void setId_empresa(String id_empresa) {
		this.id_empresa = id_empresa;
	}

}
