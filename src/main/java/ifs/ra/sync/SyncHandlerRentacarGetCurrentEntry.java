/*
 * Asks the "Rentacar" method for the current entry of a rental car, identified by rentacarId, and
 * rebuilds a RentacarEntry and a PrintConfig from the reply. processJSON reads the result object
 * from top to bottom: entry fields and dates, then either a client or a user, the assigned and
 * workfile vehicles, damage points, a three-level checklist tree, and finally the print settings
 * with the printer list. Both public fields are replaced with new objects on every parse, so
 * references kept from an earlier call still hold the old data.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Client;
import ifs.ra.obj.Ipv;
import ifs.ra.obj.IpvMaestro;
import ifs.ra.obj.IpvMaestroDetalle;
import ifs.ra.obj.IpvMaestroDetalleVideo;
import ifs.ra.obj.PrintConfig;
import ifs.ra.obj.Printer;
import ifs.ra.obj.PuntosDesperfectos;
import ifs.ra.obj.RentacarEntry;
import ifs.ra.obj.User;
import ifs.ra.obj.Vehicle;

import java.util.Date;

public class SyncHandlerRentacarGetCurrentEntry
extends SyncHandler
{
	public RentacarEntry rentacarEntry;
	public PrintConfig printConfig;
	/**
	 * Sent as the request's id; the id inside the reply is what lands in rentacarEntry.
	 */
	public long rentacarId = 0;

    @Override
    protected void fillRequestParams(ObjectMapper gen, ObjectNode root)
    {
        super.fillRequestParams(gen, root);

        root.put("operation", "get_current_rentacar_entry");
        root.put("id", rentacarId);
    }

    protected boolean processJSON(JsonNode root)
	{
		JsonNode result = root.get("result");

		rentacarEntry = new RentacarEntry();

		rentacarEntry.setId(longFromJSON("id", result));
		rentacarEntry.setStatus((short)intFromJSON("status", result));
		rentacarEntry.setType((short)intFromJSON("type", result));
		rentacarEntry.setComments(stringFromJSON("comments", result));
		rentacarEntry.setMileage(longFromJSON("mileage", result));
		rentacarEntry.setFuel(doubleFromJSON("fuel", result));
		rentacarEntry.setDirty((short)intFromJSON("dirty", result));
		rentacarEntry.setDamageImageURL(stringFromJSON("damage_image_url", result));

		rentacarEntry.setBranch_name(stringFromJSON("branch_name", result));
		rentacarEntry.setBranch_id(longFromJSON("branch_id", result));
		rentacarEntry.setImporter_id(longFromJSON("importer_id", result));

		// Dates arrive as numbers and become Date objects through Utils.getDateFromTimestamp, with
		// one call for the start and one for the end.
		long startDateUTC = longFromJSON("start_date", result);
		Date sd = Utils.getDateFromTimestamp(startDateUTC);
		rentacarEntry.setStartDate(sd);

		long endDateUTC = longFromJSON("end_date", result);
		Date ed = Utils.getDateFromTimestamp(endDateUTC);
		rentacarEntry.setEndDate(ed);

		rentacarEntry.setDriver_client_id(longFromJSON("driver_client_id", result));

		// client_data takes precedence: a reply carrying both client_data and user_data sets only
		// the client, and a reply with neither sets neither.
		if (result.has("client_data")) {
			JsonNode client_data = result.get("client_data");
			Client client = new Client();
			client.setId(longFromJSON("id", client_data));
			client.setNombre(stringFromJSON("firstname", client_data));
			client.setLastname(stringFromJSON("lastname", client_data));
			client.setVat_number(stringFromJSON("vat_number", client_data));
			client.setSecondlastname(stringFromJSON("secondlastname", client_data));
			client.setTelephone(stringFromJSON("telephone", client_data));
			client.setReadOnly(intFromJSON("read_only", client_data));
			client.setMobile(stringFromJSON("mobile", client_data));
			client.setMail(stringFromJSON("mail", client_data));
			rentacarEntry.setClient(client);
		} else if (result.has("user_data")) {
			JsonNode user_data = result.get("user_data");
			User user = new User();
			user.setId(longFromJSON("id", user_data));
			user.setNombre(stringFromJSON("full_name", user_data));
			user.setTelephone(stringFromJSON("telephone", user_data));
			user.setMail(stringFromJSON("mail", user_data));
			rentacarEntry.setUser(user);
		}

		if (result.has("vehicle_data")) {
			JsonNode vehData = result.get("vehicle_data");
			Vehicle v = new Vehicle();
			v.setId(longFromJSON("id", vehData));
			v.setPlate(stringFromJSON("plate", vehData));
			v.setVin(stringFromJSON("vin", vehData));
			v.setBrand(stringFromJSON("brand", vehData));
			v.setBrandId(longFromJSON("brand_id", vehData));
			v.setModel(stringFromJSON("model", vehData));
			v.setModelId(longFromJSON("model_id", vehData));
			v.setPlateDate(stringFromJSON("license_plate_date", vehData));
			v.setItv(stringFromJSON("itv", vehData));
			v.setOficial(booleanFromJSON("oficial", vehData));
			v.setCodeMotorType(stringFromJSON("code_motor_type", vehData));
			v.setVehicleTypeId(intFromJSON("vehicle_type_id", vehData));
			// previous_mileage is a public field set directly, as are the secondary and text
			// colours below.
			v.previous_mileage = longFromJSON("previous_mileage", vehData);
			// The three colour keys are read only when present, so a missing key leaves the
			// Vehicle's own default in place.
			if (vehData.has("brand_color")) {
				v.setBrandColor(stringFromJSON("brand_color", vehData));
			}
			if (vehData.has("secondary_brand_color")) {
				v.secondary_brand_color = stringFromJSON("secondary_brand_color", vehData);
			}
			if (vehData.has("brand_text_color")) {
				v.brand_text_color = stringFromJSON("brand_text_color", vehData);
			}
			rentacarEntry.setVehicle(v);
		}

		// The workfile vehicle is parsed with a smaller set of keys: no previous mileage, motor
		// type, vehicle type or colours.
		if (result.has("workfile_vehicle_data")) {
			JsonNode vehData = result.get("workfile_vehicle_data");
			Vehicle v = new Vehicle();
			v.setId(longFromJSON("id", vehData));
			v.setPlate(stringFromJSON("plate", vehData));
			v.setVin(stringFromJSON("vin", vehData));
			v.setBrand(stringFromJSON("brand", vehData));
			v.setBrandId(longFromJSON("brand_id", vehData));
			v.setModel(stringFromJSON("model", vehData));
			v.setModelId(longFromJSON("model_id", vehData));
			v.setOficial(booleanFromJSON("oficial", vehData));
			v.setPlateDate(stringFromJSON("license_plate_date", vehData));
			v.setItv(stringFromJSON("itv", vehData));
			rentacarEntry.setWorkfileVehicle(v);
		}

		// The list is cleared on the freshly built entry, so the reply is the only source of
		// points; each comes back with deleted false, and has_media is true only for the value 1.
		rentacarEntry.getDamages().clear();
		if (result.has("damages")) {
			JsonNode damages = result.get("damages");
			for (JsonNode d : damages) {
				PuntosDesperfectos pd = new PuntosDesperfectos();

				pd.setID(longFromJSON("id", d));
				pd.setIdRecepcion(longFromJSON("ref_id", d));
				pd.setTipo(intFromJSON("type", d));
				pd.setX(doubleFromJSON("x", d));
				pd.setY(doubleFromJSON("y", d));
				pd.setDeleted(false);
				pd.comments = stringFromJSON("comments", d);
				pd.hasMedia = intFromJSON("has_media", d) == 1;

				rentacarEntry.getDamages().add(pd);
			}
		}

		rentacarEntry.checklists.clear();

		if (result.has("checklists")) {
			JsonNode checklists = result.get("checklists");
			for (JsonNode cn : checklists) {
				Ipv ipv = new Ipv();

				ipv.setId(longFromJSON("id", cn));
				ipv.setTitulo(stringFromJSON("title", cn));
				ipv.setSource(intFromJSON("source", cn));
				// por_defecto counts as true only when it is 1, while mandatory is passed on as
				// the raw int.
				ipv.setPorDefecto(intFromJSON("por_defecto", cn) == 1);
				ipv.setObligatoria(intFromJSON("mandatory", cn));

				ipv.getMaestros().clear();

				if (cn.has("masters")) {
					JsonNode masters = cn.get("masters");
					for (JsonNode mn : masters) {
						IpvMaestro maestro = new IpvMaestro();

						maestro.setId(longFromJSON("id", mn));
						maestro.setTitulo(stringFromJSON("title", mn));

						maestro.getDetalles().clear();

						if (mn.has("details")) {
							JsonNode details = mn.get("details");
							for (JsonNode d : details) {
								IpvMaestroDetalle item = new IpvMaestroDetalle();

								item.setID(longFromJSON("id", d));
								item.setDescripcion(stringFromJSON("description", d));
								// check_status is narrowed to short, as status, type and dirty are
								// on the entry.
								item.setStatus((short) intFromJSON("check_status", d, 0));
								item.setObservaciones(stringFromJSON("comments", d));
								item.setType(intFromJSON("type", d));
								item.setObligatorio(intFromJSON("mandatory", d) == 1);

								// One mandatory detail is enough to mark its master as having
								// mandatory items, and nothing in this loop sets the flag back to
								// false.
								if (item.getObligatorio()) {
									maestro.setHasObligatorios(true);
								}

								// Here has_media is read as a boolean, unlike on damage points,
								// where it is an int compared with 1; when the key is absent the
								// item keeps its own default.
								if (d.has("has_media")) {
									item.setHasMedia(booleanFromJSON("has_media", d));
								}

								item.getVideos().clear();

								if (d.has("videos")) {
									JsonNode videos = d.get("videos");
									for (JsonNode v : videos) {
										IpvMaestroDetalleVideo video = new IpvMaestroDetalleVideo();

										video.setId(intFromJSON("id", v));
										video.setUrl(stringFromJSON("url", v));

										item.getVideos().add(video);
										// Each pass overwrites this single value, so after the
										// loop it holds the id of the last video, read as a
										// string; with two videos it ends as the second one's id.
										item.setVideo(stringFromJSON("id", v));
									}
								}
								maestro.getDetalles().add(item);
							}
						}

						ipv.getMaestros().add(maestro);
					}
				}
				rentacarEntry.checklists.add(ipv);
			}
		}


		// The print settings sit at the top level of result, not in a nested object; the client
		// printer id is read from default_client_printer_id, while the entry update sends it under
		// client_printer_id.
		printConfig = new PrintConfig();
		printConfig.setPrint(intFromJSON("print", result));
		printConfig.setPrint_client(intFromJSON("print_client", result));
		printConfig.setPrint_advisor(intFromJSON("print_advisor", result));
		printConfig.setPrint_warehouse(intFromJSON("print_warehouse", result));
		printConfig.setClient_printer_id(longFromJSON("default_client_printer_id", result));
		printConfig.setAdvisor_printer_id(longFromJSON("advisor_printer_id", result));
		printConfig.setWarehouse_printer_id(longFromJSON("warehouse_printer_id", result));

		printConfig.getPrinters().clear();

		if (result.has("printers")) {
			JsonNode printers = result.get("printers");
			for (JsonNode n : printers) {
				Printer p = new Printer();

				p.setId(longFromJSON("id", n));
				p.setName(stringFromJSON("name", n));

				printConfig.getPrinters().add(p);
			}
		}

		return true;
	}

    @Override
    protected String getMethod()
    {
        return "Rentacar";
    }

    public SyncHandlerRentacarGetCurrentEntry(Context c, SyncHandlerDelegate d)
    {
        super(c, d);
    }
}
