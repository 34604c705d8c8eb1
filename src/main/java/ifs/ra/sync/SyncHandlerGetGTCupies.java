/*
 * Lists estimate items ("cupies") and their categories through the "GTEstimate" method with
 * operation LIST. The request is built from paging fields (start, limit), filters and identifiers
 * held on the handler. The response refreshes the totals, the umc value, the item list and the
 * category list. umc makes a round trip: it is sent, and replaced when the reply carries one, so
 * reusing the handler for the next page carries the server's value forward. Only items offering at
 * least one su, re or dm action are kept.
 */
package ifs.ra.sync;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ifs.ra.Utils;
import ifs.ra.obj.Cupi;
import ifs.ra.obj.CupiAction;
import ifs.ra.obj.CupiCategory;

import java.util.ArrayList;

public class SyncHandlerGetGTCupies extends SyncHandler
{

	private String ref_id;
	private String filtro;
	private int limit;
	private int start;
	private int categories;
	private String category_code;
	private int closed, source;
	private long action_id;
	private String umc;

	public SyncHandlerGetGTCupies(Context context, SyncHandlerDelegate delegate)
	{
		super(context, delegate);
		ref_id = "";
		filtro = "";
		cupies = new ArrayList<Cupi>();
		cupi_categories = new ArrayList<CupiCategory>();
		// Page size defaults to SERVER_PAGE_LIMIT and the offset to 0; callers change them through
		// setLimit and setStart between calls.
		limit = SERVER_PAGE_LIMIT;
		start = 0;
		total = 0;
		total_selected = 0;
		categories = 0;
		category_code = "";
		closed = 0;
		source = 0;
		action_id = 0;
		umc = "";
	}

	@Override
	protected void fillRequestParams(ObjectMapper om, ObjectNode rootNode)
	{
		super.fillRequestParams(om, rootNode);
		rootNode.put("operation", "LIST");
		rootNode.put("ref_id", getRefId());
		rootNode.put("filter", getFiltro());
		rootNode.put("limit", getLimit());
		rootNode.put("start", getStart());
		rootNode.put("categories", getCategories());
		rootNode.put("category_code", getCategoryCode());
		rootNode.put("closed", getClosed());
		rootNode.put("source", getSource());
		rootNode.put("action_id", getActionId());
		rootNode.put("umc", getUmc());
	}

	@Override
	protected boolean processJSON(JsonNode jsonNode)
	{
		jsonNode = jsonNode.get("result");

		// umc, total and total_selected are overwritten only when present, so a reply without them
		// keeps the values from the previous call (or the constructor's 0 and empty string).
		if (jsonNode.has("umc"))
		{
			setUmc(stringFromJSON("umc", jsonNode));
		}
		if (jsonNode.has("total"))
		{
			setTotal(intFromJSON("total", jsonNode));
		}

		if (jsonNode.has("total_selected"))
		{
			setTotalSelected(intFromJSON("total_selected", jsonNode));
		}

		getCupies().clear();

		if (jsonNode.has("items"))
		{
			for (JsonNode gtCupiNode : jsonNode.get("items"))
			{
				Cupi cupi = new Cupi();
				cupi.setId(longFromJSON("id", gtCupiNode));
				cupi.setCode(stringFromJSON("code", gtCupiNode));
				cupi.setDescription(stringFromJSON("description", gtCupiNode));
				// Price is read as a string and converted with Utils.parseDouble.
				cupi.setPrice(Utils.parseDouble(stringFromJSON("price", gtCupiNode)));

				// When the key is absent, units stays at whatever Cupi holds by default.
				if (gtCupiNode.has("units"))
				{
					cupi.setUnits(intFromJSON("units", gtCupiNode));
				}

				// A blank action always goes first, ahead of the server's actions, which is why
				// the keep test below compares against 1, not 0.
				cupi.getActions().clear();
				CupiAction ca = new CupiAction();
				ca.setCode("");
				ca.setDescription("");
				cupi.getActions().add(ca);
				if (gtCupiNode.has("gt_actions"))
				{
					for (JsonNode gtCupiActionNode : gtCupiNode.get("gt_actions"))
					{
						String code = stringFromJSON("code", gtCupiActionNode);
						// Only su, re and dm are accepted, in any letter case, and other action
						// codes are dropped; for example, codes SU and xx give actions [blank,
						// SU].
						if (code.equalsIgnoreCase("su") || code.equalsIgnoreCase("re")
								|| code.equalsIgnoreCase("dm"))
						{
							CupiAction cuag = new CupiAction();
							cuag.setCode(code);
							cuag.setDescription(stringFromJSON("description", gtCupiActionNode));
							cupi.getActions().add(cuag);
						}
					}
				}
				if (gtCupiNode.has("action"))
				{
					cupi.setAction(stringFromJSON("action", gtCupiNode));
				}
				// A size above 1 means at least one accepted action beyond the blank. An item
				// whose actions were all filtered out (size exactly 1) is not added, so getCupies
				// can be shorter than the items array and than total.
				if (cupi.getActions().size() > 1)
				{
					getCupies().add(cupi);
				}
			}
		}

		// Categories are rebuilt on every call, independent of the item filter above.
		getCupiCategories().clear();

		if (jsonNode.has("categories"))
		{
			for (JsonNode gtCupiCategoryNode : jsonNode.get("categories"))
			{
				CupiCategory cupi_category = new CupiCategory();
				cupi_category.setCode(stringFromJSON("code", gtCupiCategoryNode));
				cupi_category.setDescription(stringFromJSON("description", gtCupiCategoryNode));
				getCupiCategories().add(cupi_category);
			}
		}

		return true;
	}

	private ArrayList<Cupi> cupies;
	private int total;
	private int total_selected;
	private ArrayList<CupiCategory> cupi_categories;

	public long getActionId()
	{
		return action_id;
	}

	public int getCategories()
	{
		return categories;
	}

	public String getCategoryCode()
	{
		return category_code;
	}

	public int getClosed()
	{
		return closed;
	}

	public ArrayList<CupiCategory> getCupiCategories()
	{
		return cupi_categories;
	}

	public ArrayList<Cupi> getCupies()
	{
		return cupies;
	}

	public String getFiltro()
	{
		return filtro;
	}

	public int getLimit()
	{
		return limit;
	}

	@Override
	protected String getMethod()
	{
		return "GTEstimate";
	}

	public String getRefId()
	{
		return ref_id;
	}

	public int getSource()
	{
		return source;
	}

	public int getStart()
	{
		return start;
	}

	public int getTotal()
	{
		return total;
	}

	public int getTotalSelected()
	{
		return total_selected;
	}

	public String getUmc()
	{
		return umc;
	}

	public void setActionId(long action_id)
	{
		this.action_id = action_id;
	}

	public void setCategories(int categories)
	{
		this.categories = categories;
	}

	public void setCategoryCode(String category_code)
	{
		this.category_code = category_code;
	}

	public void setClosed(int closed)
	{
		this.closed = closed;
	}

	public void setCupiCategories(ArrayList<CupiCategory> cupi_categories)
	{
		this.cupi_categories = cupi_categories;
	}

	public void setFiltro(String filtro)
	{
		this.filtro = filtro;
	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}

	public void setRefId(String ref_id)
	{
		this.ref_id = ref_id;
	}

	public void setSource(int source)
	{
		this.source = source;
	}

	public void setStart(int start)
	{
		this.start = start;
	}

	public void setTotal(int total)
	{
		this.total = total;
	}

	public void setTotalSelected(int total_selected)
	{
		this.total_selected = total_selected;
	}

	public void setUmc(String umc)
	{
		this.umc = umc;
	}
}
