/*
 * Tests the library's list classes for machines, reader themes and weekly site collections by
 * feeding them SoapObject trees built here. obj builds a node from name and value pairs, join
 * appends extra pairs to a fixed template, and machine, theme and site supply full records with a
 * few values varied per call. failure runs a constructor that should throw and returns its
 * message, so error texts are compared exactly.
 */
package com.talrero.parafaithhlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.talrero.parafaithhlibrary.game.machine.MachineDTO;
import com.talrero.parafaithhlibrary.game.machine.MachineList;
import com.talrero.parafaithhlibrary.game.theme.ReaderThemeDTO;
import com.talrero.parafaithhlibrary.game.theme.ThemeList;
import com.talrero.parafaithhlibrary.weeklycollection.SiteCollectionList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/** Machine, theme and site-collection replies parsed from SoapObjects built as the reply parser builds them. */
public class LibraryCallsTest {

	/** name, then (property name, value) pairs: a String is text, null an empty element, a SoapObject nests. */
	static SoapObject obj(String name, Object... properties) {
		SoapObject object = new SoapObject("http://vendor.example/", name);
		// Pairs are read two at a time, so an odd count ends in an ArrayIndexOutOfBoundsException.
		// Repeating a name adds another property, which is how lists such as several MachineDTO
		// entries are built.
		for (int i = 0; i < properties.length; i += 2) {
			Object value = properties[i + 1];
			// A null value becomes an empty anyType object and a String becomes a SoapPrimitive
			// named after its property. Anything else, usually a nested SoapObject, is added as it
			// is.
			object.addProperty((String) properties[i], value == null ? new SoapObject("http://vendor.example/", "anyType")
					: value instanceof String ? new SoapPrimitive("http://vendor.example/", (String) properties[i], (String) value) : value);
		}
		return object;
	}

	static Object[] join(Object[] first, Object... more) {
		// copyOf keeps first and pads it to the combined length; arraycopy then writes more after
		// it, so the extra pairs follow the template's.
		Object[] all = Arrays.copyOf(first, first.length + more.length);
		System.arraycopy(more, 0, all, first.length, more.length);
		return all;
	}

	/**
	 * Returns the message of the first Exception thrown. If none is thrown, fail ends the test,
	 * and the final return only satisfies the compiler.
	 */
	static String failure(Callable<?> call) {
		try {
			call.call();
		} catch (Exception ex) {
			return ex.getMessage();
		}
		fail("no exception");
		return null;
	}

	static SoapObject machine(String id, String name, String masterId, String activeFlag, Object... more) {
		// MachineAddress, Guid and SerialNumber are derived from id (id 2 gives 02, g2 and S2),
		// and extra pairs such as GameMachineAttributes come last.
		return obj("MachineDTO", join(new Object[] {"MachineId", id, "MachineName", name, "MachineAddress", "0" + id,
				"GameId", "4", "MasterId", masterId, "Notes", null, "LastUpdatedDate", "2024-05-06", "LastUpdatedUser", "admin",
				"TicketAllowed", "Y", "ActiveFlag", activeFlag, "TimerMachine", "N", "TimerInterval", "0", "GroupTimer", "N",
				"NumberOfCoins", "1", "TicketMode", "D", "CustomDataSetId", "-1", "ThemeId", "3", "ThemeNumber", "7", "ShowAd", "N",
				"Guid", "g" + id, "SiteId", "1", "IPAddress", null, "TCPPort", "0", "MacAddress", null, "Description", null,
				"SerialNumber", "S" + id, "SoftwareVersion", "1.2", "SynchStatus", "true", "PurchasePrice", "100", "ReaderType", "2",
				"PayoutCost", null, "InventoryLocationId", "-1", "ReferenceMachineId", "-1"}, more));
	}

	static List<String> names(ArrayList<MachineDTO> machines) {
		List<String> names = new ArrayList<>();
		for (MachineDTO machine : machines)
			names.add(machine.getMachineName());
		return names;
	}

	@Test
	public void machineListCountsHubsAndFilters() throws Exception {
		// The first machine carries one attribute record, so nested attribute lists are parsed
		// too.
		MachineList machines = new MachineList(obj("GetMachinesResult",
				"MachineDTO", machine("1", "PAC-MAN 2", "5", "Y", "GameMachineAttributes", obj("Attributes",
						"MachineAttributeDTO", obj("MachineAttributeDTO", "AttributeId", "8", "AttributeName", "COIN_PULSE",
								"AttributeValue", null, "IsChanged", "false", "IsFlag", "N", "IsSoftwareAttribute", "Y",
								"ContextOfAttribute", "MACHINE"))),
				"MachineDTO", machine("2", "Air Hockey", "5", "N"),
				"MachineDTO", machine("3", "Pacific Rim", "7", "n")));
		// Two machines have MasterId 5 and one has 7. Map equality ignores order, so only the
		// counts are checked.
		LinkedHashMap<Integer, Integer> hubs = new LinkedHashMap<>();
		hubs.put(5, 2);
		hubs.put(7, 1);
		assertEquals(hubs, machines.getHubMachinesCount());
		assertEquals(Arrays.asList("Pacific Rim"), names(machines.getHubMachines(7)));
		// "pac" matches regardless of case, so PAC-MAN 2 and Pacific Rim both match.
		assertEquals(Arrays.asList("PAC-MAN 2", "Pacific Rim"), names(machines.getMatchingMachines("pac")));
		// With true, only machines whose ActiveFlag is N in either case are kept, and -1 takes
		// every hub; false keeps the active ones. For example, hub 5 with "PAC" and false leaves
		// PAC-MAN 2.
		assertEquals(Arrays.asList("Air Hockey", "Pacific Rim"), names(machines.getMachines(-1, "", true)));
		assertEquals(Arrays.asList("Air Hockey"), names(machines.getMachines(5, "", true)));
		assertEquals(Arrays.asList("PAC-MAN 2"), names(machines.getMachines(5, "PAC", false)));
		// A null reply gives an empty list rather than an exception.
		assertEquals(0, new MachineList((SoapObject) null).size());
	}

	@Test
	public void machineListRejectsABadMachine() {
		// A non-numeric MachineId surfaces as the number parser's message prefixed with
		// "Exception:".
		assertEquals("Exception:For input string: \"x\"",
				failure(() -> new MachineList(obj("GetMachinesResult", "MachineDTO", machine("x", "Pinball", "5", "Y")))));
		// A MachineDTO holding only MachineId is refused at MachineName, the next property read.
		assertEquals("Exception:illegal property: MachineName",
				failure(() -> new MachineList(obj("GetMachinesResult", "MachineDTO", obj("MachineDTO", "MachineId", "1")))));
	}

	static SoapObject theme(String id, String name, String number) {
		return obj("ReaderThemeDTO", "ThemeId", id, "ThemeName", name, "ThemeNumber", number, "Notes", null, "Guid", "t" + id,
				"SiteId", "1", "SynchStatus", "true", "MasterEntityId", "-1", "LastUpdatedBy", "admin", "LastUpdatedDate", "2024-05-06");
	}

	@Test
	public void themeListFindsAndInserts() throws Exception {
		ThemeList themes = new ThemeList(obj("GetThemesResult", "ReaderThemeDTO", theme("3", "Blue", "1"),
				"ReaderThemeDTO", theme("5", "Red", "2"), "ReaderThemeDTO", theme("5", "Red again", "3")));
		// ThemeId 5 appears twice, and getIndexOf returns the first position; 9 is absent, so it
		// gives -1.
		assertEquals(1, themes.getIndexOf(5));
		assertEquals(-1, themes.getIndexOf(9));
		// Notes given as an empty element reads as "".
		assertEquals("", themes.getList().get(0).getNotes());
		// Inserting at 0 shifts the first 5 to position 2, and the new entry's id -1 is found at
		// 0.
		themes.add(0, new ReaderThemeDTO(-1, "", -1, "", "", -1, false, -1, "", ""));
		assertEquals(2, themes.getIndexOf(5));
		assertEquals(0, themes.getIndexOf(-1));
		// toString gives the name, the number in brackets and a trailing space.
		assertEquals("Blue [1] ", themes.getList().get(1).toString());
		assertEquals("Exception:For input string: \"x\"",
				failure(() -> new ThemeList(obj("GetThemesResult", "ReaderThemeDTO", theme("x", "Green", "4")))));
	}

	static SoapObject site(String id, Object... pos) {
		// Every site gets the same figures; pos adds an optional WeeklyCollectionPOS node at the
		// end.
		return obj("WeeklyCollection", join(new Object[] {"SiteId", id, "SiteName", "Site " + id, "CollectionToday", "10",
				"CollectionPreviousDay", "20", "CollectionWeek", "70", "CollectionPreviousWeek", "80", "GamePlayToday", "1",
				"GamePlayPreviousDay", "2", "GamePlayWeek", "7", "GamePlayPreviousWeek", "8"}, pos));
	}

	static SoapObject collection(SoapObject sites) {
		return obj("GetWeeklyCollectionResult", "CurrentDate", "2024-05-06", "SiteCollectionList", sites);
	}

	@Test
	public void siteCollectionKeepsTheTotalApartAndRoundTrips() throws Exception {
		// Site 9999 is held apart as the total. size counts only sites 1 and 2, getSiteInfo(9999)
		// is null, and get(1) is the same object as site 2.
		SiteCollectionList sites = new SiteCollectionList(collection(obj("Sites",
				"WeeklyCollection", site("1", "WeeklyCollectionPOS", obj("POS", "WeeklyCollectionPOS", obj("POS",
						"PosMachine", "POS-1", "CollectionToday", "4", "CollectionPreviousDay", "5", "CollectionWeek", "30",
						"CollectionPreviousWeek", "40"))),
				"WeeklyCollection", site("9999"),
				"WeeklyCollection", site("2"))));
		assertEquals("2024-05-06", sites.getDataFetchedDate());
		assertEquals(2, sites.size());
		assertEquals(9999, sites.getTotalCollection().getSiteId());
		assertSame(sites.get(1), sites.getSiteInfo(2));
		assertNull(sites.getSiteInfo(9999));

		// Rebuilding from toGson gives identical JSON and keeps 9999 apart as the total, so the
		// split survives the round trip.
		SiteCollectionList copy = new SiteCollectionList(sites.toGson());
		assertEquals(sites.toGson(), copy.toGson());
		assertEquals(9999, copy.getTotalCollection().getSiteId());
		assertEquals(1, copy.getSiteInfo(1).getSiteId());
	}

	@Test
	public void siteCollectionWithoutSitesIsAnError() {
		// An empty Sites node and a null reply give different messages.
		assertEquals("No site details returned from server", failure(() -> new SiteCollectionList(collection(obj("Sites")))));
		assertEquals("No data returned from server", failure(() -> new SiteCollectionList((SoapObject) null)));
	}
}
