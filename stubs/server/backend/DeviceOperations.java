// Stand-in for the back-end's device operations and file downloads; see the class comment.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the back-end's device operations and files: ValidateWebService (the service is up),
 * ValidatePOS (is macAddress one of the data's "device" "macs"), GetApkInfo (the "apk" on offer
 * when its versionCode is above the caller's version), GET of the APK file (a placeholder zip made
 * here) and GET /images/{name} (a placeholder PNG: a disc coloured after the name).
 */
final class DeviceOperations {

	private DeviceOperations() {
	}

	static void register(BackEnd backEnd) {
		backEnd.register("ValidateWebService", request ->
				Xml.result("ValidateWebService", "<WebServiceStatus>" + Xml.el("Status", "OK") + "</WebServiceStatus>"));
		backEnd.register("ValidatePOS", request -> {
			boolean known = false;
			for (JsonElement mac : backEnd.data.getAsJsonObject("device").getAsJsonArray("macs"))
				known |= mac.getAsString().equalsIgnoreCase(request.param("macAddress"));
			return Xml.result("ValidatePOS", Xml.el("POSStatus", known ? "Valid" : "Invalid"));
		});
		backEnd.register("GetApkInfo", request -> {
			JsonObject apk = backEnd.data.getAsJsonObject("apk");
			int offered = apk.get("versionCode").getAsInt();
			boolean newer = offered > Integer.parseInt(request.param("version"));
			return Xml.result("GetApkInfo", keyValue("VersionCode", newer ? String.valueOf(offered) : "")
					+ keyValue("APKPath", newer ? backEnd.address() + "/" + apk.get("path").getAsString() : ""));
		});
		backEnd.serve("/images/", "image/png", DeviceOperations::image);
		backEnd.serve("/", "application/vnd.android.package-archive", path -> {
			JsonObject apk = backEnd.data.getAsJsonObject("apk");
			return path.equals(apk.get("path").getAsString()) ? apkFile(apk.get("versionCode").getAsInt()) : null;
		});
	}

	private static String keyValue(String key, String value) {
		return "<KeyValueStruct>" + Xml.el("Key", key) + Xml.el("Value", value) + "</KeyValueStruct>";
	}

	/** A zip (as an APK is) with one entry naming the version; the same bytes on every call. */
	private static byte[] apkFile(int versionCode) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				ZipEntry entry = new ZipEntry("placeholder.txt");
				entry.setTime(0);
				zip.putNextEntry(entry);
				zip.write(("Placeholder APK, version " + versionCode + "\n").repeat(1000).getBytes(StandardCharsets.UTF_8));
			}
			return bytes.toByteArray();
		}
		catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	private static byte[] image(String name) {
		try {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setColor(Color.WHITE);
			graphics.fillRect(0, 0, 64, 64);
			graphics.setColor(new Color(name.hashCode() & 0xFFFFFF));
			graphics.fillOval(8, 8, 48, 48);
			graphics.dispose();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(image, "png", bytes);
			return bytes.toByteArray();
		}
		catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
