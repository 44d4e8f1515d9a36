/*
 * Exposes HTTP endpoints that read, replace, initialise and delete a stored relation-settings JSON
 * document, plus one that returns default content. Every endpoint first authenticates the request
 * to get a database context and returns a 500 JSON error if that throws. It then passes that
 * context to ENORelCCUtil for the storage work. Failures come back as status 500 with a body
 * holding one error field, and successes as status 200 with raw JSON text. The update endpoint
 * reads the request body as UTF-8 text and parses it before storing it.
 */
package com.lanvebex.enorelcc.rest;

import com.lanvebex.enorelcc.services.util.ENORelCCUtil;
import com.lanvebex.enorelnav.rest.ENORelNavigate;
import com.lanvebex.enorelnavfavorite.rest.JSON.FavJsonUtil;
import com.lanvebex.platform.restServices.RestService;

import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.logging.Logger;

@Path("/cc_services")
public class ENORelCCServices extends RestService {
	/**
	 * One logger shared by every endpoint, for fine-level messages and entering/throwing traces.
	 */
	private final Logger _log = Logger.getLogger("com.lanvebex.search_navigate");

	@GET
    @Path("/getrelsettings")
    @Produces({"application/json", "application/ds-json", "application/xml"})
    public Response getSearchSettings(@Context HttpServletRequest request) {
        // Stays null only until authenticate succeeds; every later step relies on it being set.
        matrix.db.Context ctx = null;
		try {
			ctx = authenticate(request);
		} catch (IOException e) {
            return buildFailureResponse(500, "Can not authenticate the session");
		}
        // Starting value, replaced by either the notexist answer or the parsed page content before
        // the success return.
        JsonObject jsonObject = FavJsonUtil.parse("{}");
        try {
            try {
                // In the tenant case a failed read gives null, which throws at the comparison
                // below and lands in the "Could not read" handler.
                String pageContent = ENORelCCUtil.getSettingsPageContent(ctx);

                // A missing page comes back as the marker string notexist and is answered as
                // {"notexist":"true"} with status 200, so clients can tell absence apart from
                // failure.
                if (pageContent.equalsIgnoreCase("notexist")) {
                    JsonObjectBuilder job = FavJsonUtil.createObjectBuilder();
                    job.add("notexist","true");
                    jsonObject = job.build();
                    return buildSuccessResponse(200, jsonObject.toString()); 
                }
                try {
                    // Content that is stored but is not valid JSON gets its own error message,
                    // separate from a read failure.
                    jsonObject = FavJsonUtil.parse(pageContent);
                } catch (Exception e) {
                    _log.fine("Error in parsing SearchSettings page object content");
                    return buildFailureResponse(500, "Error in parsing SearchSettings page object content");
                }
            } catch(Exception e) {
                _log.fine("Could not read SearchSettings page object");
                return buildFailureResponse(500, "Could not read SearchSettings page object");
            }
        } catch(Exception e) {
            return buildFailureResponse(500, e.getMessage());
        }

        return buildSuccessResponse(200, jsonObject.toString());
    }

    @POST
    @Path("/updaterelsettings")
    @Produces({"application/json", "application/ds-json", "application/xml"})
    public Response updateSearchSettings(@Context HttpServletRequest request) {
        _log.entering(this.getClass().getName(), "updateSearchSettings");
        matrix.db.Context ctx = null;
        try {
            ctx = authenticate(request);
        } catch (IOException e) {
            _log.throwing(this.getClass().getName(), "updateSearchSettings", e);
            return buildFailureResponse(500, "Can not authenticate the session");
        }
        try {
            // Buffers the whole body as a string; a null stream yields an empty string.
            String requestBody = convertStreamToString(request.getInputStream());
            _log.fine("create favorite, InputStream = "+requestBody);
            // Parsing validates the payload before it is stored
            FavJsonUtil.parse(requestBody);

            // The original request text is stored, not a re-serialised parse result, so the page
            // keeps the payload exactly as sent.
            ENORelCCUtil.setSettingsPageContent(ctx, requestBody);

        } catch(Exception e) {
            _log.throwing(this.getClass().getName(), "updateSearchSettings", e);
            return buildFailureResponse(500, e.getMessage());
        }

        // Success returns an empty JSON object, not the stored content.
        return buildSuccessResponse(200, "{}");
    }

    @POST
    @Path("/relsettingsinit")
    @Produces({"application/json", "application/ds-json", "application/xml"})
    public Response initSearchSettings(@Context HttpServletRequest request) {
        _log.entering(this.getClass().getName(), "initSearchSettings");
        String result = "{}";
        matrix.db.Context ctx = null;
        try {
            ctx = authenticate(request);
        } catch (IOException e) {
            _log.throwing(this.getClass().getName(), "initSearchSettings", e);
            return buildFailureResponse(500, "Can not authenticate the session");
        }
        try {
            // Creates the page if it is missing, overwrites it with default content and returns
            // the content as read back afterwards.
            result = ENORelCCUtil.initSettingsPage(ctx);
        } catch(Exception e) {
            _log.throwing(this.getClass().getName(), "initSearchSettings", e);
            return buildFailureResponse(500, e.getMessage());
        }

        return buildSuccessResponse(200, result);
    }

    @GET
    @Path("/getrelappsinit")
    @Produces({"application/json", "application/ds-json", "application/xml"})
    public Response getResetRelApps(@Context HttpServletRequest request) {
        _log.entering(this.getClass().getName(), "initSearchSettings");
        String result = "{}";
        matrix.db.Context ctx = null;
        try {
            ctx = authenticate(request);
        } catch (IOException e) {
            _log.throwing(this.getClass().getName(), "initSearchSettings", e);
            return buildFailureResponse(500, "Can not authenticate the session");
        }
        try {
            // Returns the default content without reading or writing the stored page.
            result = ENORelNavigate.getInitContent();
        } catch(Exception e) {
            _log.throwing(this.getClass().getName(), "initSearchSettings", e);
            return buildFailureResponse(500, e.getMessage());
        }

        return buildSuccessResponse(200, result);
    }

    @GET
    @Path("/relsettingsdelete")
    @Produces({"application/json", "application/ds-json", "application/xml"})
    public Response deleteSearchSettings(@Context HttpServletRequest request) {
        _log.entering(this.getClass().getName(), "deleteSearchSettings");
        matrix.db.Context ctx = null;
        try {
            ctx = authenticate(request);
        } catch (IOException e) {
            _log.throwing(this.getClass().getName(), "deleteSearchSettings", e);
            return buildFailureResponse(500, "Can not authenticate the session");
        }
        try {
            // Deletes only the page that the deployment type selects, on-premise or tenant.
            ENORelCCUtil.deletePage(ctx);

        } catch(Exception e) {
            _log.throwing(this.getClass().getName(), "deleteSearchSettings", e);
            return buildFailureResponse(500, e.getMessage());
        }

        return buildSuccessResponse(200, "{}");
    }

    /**
     * The message goes out as the entity unchanged, so callers must pass JSON text.
     */
    private Response buildSuccessResponse(int status, String message) {
        return Response.status(status).entity(message).build();
    }

    private Response buildFailureResponse(int status, String message) {

        // String.valueOf turns a null message, such as that of an exception without one, into the
        // text "null", because the JSON builder rejects a null value.
        String body = FavJsonUtil.createObjectBuilder().add("error", String.valueOf(message)).build().toString();

        return Response.status(status).entity(body).build();
    }

    /**
     * Decodes the stream as UTF-8 in chunks of 1024 chars and closes the input stream even when
     * reading throws; null input yields an empty string.
     */
    private String convertStreamToString(InputStream is) throws IOException {
        if(is != null) {
          Writer writer = new StringWriter();
    
          char[] buffer = new char[1024];
          try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            // read returns -1 at end of stream, and n can be less than 1024, so only the first n
            // chars of each chunk are copied.
            while((n = reader.read(buffer)) != -1) {
              writer.write(buffer, 0, n);
            }
          } finally {
            is.close();
          }
          return writer.toString();
        } else {
          return "";
        }
    }
}
