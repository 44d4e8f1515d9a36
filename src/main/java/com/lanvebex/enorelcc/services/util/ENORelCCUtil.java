/*
 * Stores and reads a JSON settings document in a named database page object, and picks one of two
 * page names depending on whether the deployment is on-premise. Reads fetch the page content
 * through an MQL print. When the content is a real object, every entry of its relation_sets array
 * is given an applications array, and the changed text is written back if anything was added.
 * Writes and page creation run under a pushed context inside a transaction that is committed or
 * aborted, and the pushed context is popped in every case. Initialisation copies the base page to
 * the tenant name when the selected page is missing, then writes default content and returns it as
 * read back.
 */
package com.lanvebex.enorelcc.services.util;

import com.lanvebex.enorelnav.rest.ENORelNavigate;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import matrix.db.Context;
import matrix.db.Page;
import matrix.util.MatrixException;

public class ENORelCCUtil {

	private static final Logger _log = Logger.getLogger("com.lanvebex.search_navigate.services.util");
	/**
	 * Base page name, used on-premise and as the copy source for the tenant page.
	 */
	private static final String SN_SEARCHSETTINGS_PAGE_NAME = "ENORIPE_RelationSettings";
	/**
	 * Page name used when the deployment is not on-premise.
	 */
	private static final String SN_SEARCHSETTINGS_PAGE_NAME_TENANT = "ENORIPE_RelationSettings_Tn";

	/**
	 * Set the preferred security context of the user.
	 * If the context has no role, reset it to the user's default security context
	 *
	 * @param context
	 */
	public static void setPreferredContext(Context context) {
		// Only a null or blank role is replaced. A default lacking the ctx:: prefix gains it, and
		// one already starting with ctx:: is kept as is. Lookup or reset failures are only
		// printed, which leaves the role unchanged.
		String securityContext = context.getRole();

		System.out.println("\n Security Context recieved:" + securityContext + "\n");

		if (securityContext == null || "".equals(securityContext.trim())) {

			try {
				securityContext = PersonUtil.getDefaultSecurityContext(context);
				if(!securityContext.startsWith("ctx::")) {
					securityContext = "ctx::" + securityContext;
				}
				System.out.println("\n Resetting Security Context to:" + securityContext + "\n");
				context.resetRole(securityContext);
			} catch (FrameworkException e) {
				System.out.println("\n Failed to retrieve default security context:" + e.getMessage() + "\n");
			} catch (MatrixException e) {
				System.out.println("\n Failed to reset to default security context:" + e.getMessage() + "\n");
			}
		}
	}

	/**
	 * Execute the mqlCommand
	 *
	 * @param context
	 * @param mqlCommand
	 * @param params
	 * @return String
	 * @throws FrameworkException
	 */
	public static String executeMQLCommand(Context context, String mqlCommand, String... params)
			throws FrameworkException {
		// Each param fills the matching $1, $2 … placeholder of the command, in order.
		return MqlUtil.mqlCommand(context, mqlCommand, params);
	}

	/**
	 * Get the page object's content
	 *
	 * @param context
	 * @param pageName
	 * @return String
	 * @throws MatrixException
	 */
	public static String getPageContent(Context context, String pageName) throws MatrixException {
		Page page = new Page(pageName);

		// A missing page gives the marker string notexist instead of an exception, and callers
		// compare against that marker.
		if (!page.exists(context)) {
			return "notexist";
		} else {
			String query = "print page $1 select content";
			String response = executeMQLCommand(context, query, pageName);
			// A split limit of 2 keeps everything after the first "content = ", so content that
			// itself contains that text stays whole; output ending in "content = {}" yields "{}".
			// Output without the label throws ArrayIndexOutOfBoundsException.
			String[] value = response.split("content = ", 2);
			return value[1].trim();
		}
	}

	protected static boolean isOnPremise(Context context) {
		// Defaults to on-premise when the check throws, so name selection falls back to the base
		// page.
		boolean onPremise = true;
		try {
			onPremise = FrameworkUtil.isOnPremise(context);
		} catch (MatrixException e) {
			e.printStackTrace();
		}
		return onPremise;
	}

	/**
	 * Copies the base page to the tenant name in its own transaction under a pushed context.
	 */
	private static void createSettingsPage(Context context) throws FrameworkException {
		try {
			ContextUtil.pushContext(context);
			ContextUtil.startTransaction(context, true);
			executeMQLCommand(context,"copy page $1 $2", SN_SEARCHSETTINGS_PAGE_NAME,
					SN_SEARCHSETTINGS_PAGE_NAME_TENANT);
			ContextUtil.commitTransaction(context);
			System.out.println("\n Successfully created/copied tenant settings page object for enoripe_settings \n");

		} catch (Exception e) {
			ContextUtil.abortTransaction(context);
			System.out.println(
					"\n Failed to create/copy tenant settings page object for enoripe_settings: " + e.getMessage() + "\n");
			// Precise rethrow: only FrameworkException or unchecked exceptions can reach this
			// point, which matches the throws clause.
			throw e;

		} finally {
			ContextUtil.popContext(context);
		}
	}

	/**
	 * Returns the content of the settings-page object in an On-Premise environment.
	 *
	 * @param context
	 * @return String
	 * @throws MatrixException
	 */
	public static String getSettingsPageContentOnPremise(Context context) throws MatrixException {
		return getPageContent(context, SN_SEARCHSETTINGS_PAGE_NAME);
	}

	/**
	 * Return the content of the settings-page object
	 *
	 * @param context
	 * @return String
	 * @throws MatrixException
	 */
	public static String getSettingsPageContent(Context context) throws MatrixException {
		String modifiedPageContent;
		String pageContent = null;

		// On-premise read failures propagate as MatrixException. Tenant read failures are printed
		// and leave the content null, and null is returned as is.
		if (isOnPremise(context)) {
			pageContent = getSettingsPageContentOnPremise(context);
		} else {
			try {
				pageContent = getPageContent(context, SN_SEARCHSETTINGS_PAGE_NAME_TENANT);
			} catch (Exception e) {
				System.out.println("\n Failed to get tenant settings page object: " + e.getMessage() + "\n");
			}
		}

		if (pageContent != null) {
			// Only real content is upgraded; the empty object {} and the notexist marker pass
			// through untouched. Content that is not a JSON object makes readObject throw.
			if (!pageContent.equals("{}") && !pageContent.equalsIgnoreCase("notexist")) {
				JsonReader jsonReader = Json.createReader(new StringReader(pageContent));
				JsonObject jsonObject = jsonReader.readObject();
				jsonReader.close();

				// May write the page as a side effect when some relation set lacked applications.
				modifiedPageContent = addApplications(context, jsonObject);
			} else {
				modifiedPageContent = pageContent;
			}
		} else {
			modifiedPageContent = pageContent;
		}

		return modifiedPageContent;
	}

	/**
	 * Add an empty "applications" array to every relation set lacking one,
	 * and store the result if anything was added
	 *
	 * @param context
	 * @param jsonObject
	 * @return String
	 * @throws MatrixException
	 */
	public static String addApplications(Context context, JsonObject jsonObject) throws MatrixException {
		String modifiedPageContent;
		boolean applicationsAdded = false;

		JsonObjectBuilder builder = Json.createObjectBuilder();

		// Copies every top-level member first. relation_sets is added again below and replaces
		// this copy, because the builder keeps the last value for a key.
		for (Map.Entry<String, JsonValue> entry : jsonObject.entrySet()) {
			builder.add(entry.getKey(), entry.getValue());
		}

		JsonArrayBuilder relationSetsBuilder = Json.createArrayBuilder();
		JsonArray relationSets = jsonObject.getJsonArray("relation_sets");
		// Without relation_sets the object is returned re-serialised and nothing is stored.
		if (relationSets == null) return jsonObject.toString();
		for (int i = 0; i < relationSets.size(); i++) {
			JsonObject relationSet = relationSets.getJsonObject(i);

			JsonObjectBuilder relationSetBuilder = Json.createObjectBuilder();
			for (Map.Entry<String, JsonValue> entry : relationSet.entrySet()) {
				relationSetBuilder.add(entry.getKey(), entry.getValue());
			}

			// An existing applications value is kept whatever its type, and only a missing key
			// gets an empty array. For example, [{"a":1},{"applications":[]}] becomes
			// [{"a":1,"applications":[]},{"applications":[]}] and triggers a write.
			if (!relationSet.containsKey("applications")) {
				relationSetBuilder.add("applications", Json.createArrayBuilder().build());
				applicationsAdded = true;
			}

			relationSetsBuilder.add(relationSetBuilder.build());
		}

		// Build the final JsonObject
		builder.add("relation_sets", relationSetsBuilder.build());
		JsonObject newJsonObject = builder.build();

		modifiedPageContent = newJsonObject.toString();

		// Writing back only when something was added means later reads find every set complete and
		// skip the store.
		if (applicationsAdded) {
			setSettingsPageContent(context, modifiedPageContent);
		}

		return modifiedPageContent;
	}

	/**
	 * Modify the page content for any given page object
	 *
	 * @param context
	 * @param pageName
	 * @param newContent
	 * @throws FrameworkException
	 */
	public static void setPageContent(Context context, String pageName, String newContent)
			throws FrameworkException {
		// Replaces the content in its own transaction under a pushed context. A failure aborts, is
		// printed and is rethrown, and the context is popped in every case.
		try {
			ContextUtil.pushContext(context);
			ContextUtil.startTransaction(context, true);

			String mqlCommand = "modify page $1 content $2";
			// The new content is bound as the $2 parameter, not spliced into the command text.
			executeMQLCommand(context, mqlCommand, pageName, newContent);

			ContextUtil.commitTransaction(context);
		} catch (Exception e) {
			ContextUtil.abortTransaction(context);
			System.out.println("\n Failed to modify tenant settings page object: " + e.getMessage() + "\n");
			throw e;

		} finally {
			ContextUtil.popContext(context);
		}
	}

	/**
	 * Set the page content for the settings-page object
	 *
	 * @param context
	 * @param newContent
	 * @throws FrameworkException
	 */
	public static void setSettingsPageContent(Context context, String newContent) throws FrameworkException {
		// Uses the same name selection as reads, so a read followed by a write stays on one page.
		if (isOnPremise(context)) {
			setPageContent(context, SN_SEARCHSETTINGS_PAGE_NAME, newContent);
		} else {
			try {
				setPageContent(context, SN_SEARCHSETTINGS_PAGE_NAME_TENANT, newContent);
			} catch (Exception e) {
				System.out.println("\n Failed to set tenant settings page object:  " + e.getMessage() + "\n");
				throw e;
			}
		}

	}

	public static Boolean doesExist(Context context, String pageName) throws MatrixException {
		Page page = new Page(pageName);
		return page.exists(context);
	}

	/**
	 * Initialise the settings-page object
	 *
	 * @param context
	 * @return String
	 * @throws MatrixException
	 */
	public static String initSettingsPage(Context context) throws MatrixException {
		boolean exists;

		if (isOnPremise(context)) {
			exists = doesExist(context, SN_SEARCHSETTINGS_PAGE_NAME);
		} else {
			exists = doesExist(context, SN_SEARCHSETTINGS_PAGE_NAME_TENANT);
		}

		// A missing page triggers createSettingsPage, which copies the base page to the tenant
		// name whichever deployment type is in use.
		if (!exists) createSettingsPage(context);

		String newData = ENORelNavigate.getInitContent();

		// The default content replaces whatever the page held before.
		setSettingsPageContent(context, newData);
		System.out.println("enoripe-settings init successfull");
		// Reads back through getSettingsPageContent, so any relation set in the defaults lacking
		// applications is completed and stored again before the content is returned.
		return getSettingsPageContent(context);
	}

	public static void deletePage(Context context) throws FrameworkException {
		String mqlCommand = "delete page $1";
		// Deletes only the page chosen by the deployment type; the other page name is left alone.
		executeMQLCommand(context, mqlCommand,
				isOnPremise(context) ? SN_SEARCHSETTINGS_PAGE_NAME : SN_SEARCHSETTINGS_PAGE_NAME_TENANT);
	}
}
