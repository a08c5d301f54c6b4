/*
 * Turns a SOAP response, whose child elements each describe a game machine, into a list of
 * MachineDTO objects, each with its nested attribute list. It also counts how many machines share
 * each master id. All parsing happens in the SoapObject constructor. The query methods then scan
 * the stored list in order, filtering by master id, by a case-insensitive name substring, and
 * optionally by out-of-service state. The getters hand back the stored list and map themselves
 * rather than copies.
 */
package com.talrero.parafaithhlibrary.game.machine;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.ksoap2.serialization.SoapObject;

public class MachineList {
	
	/**
	 * Machines in the order their elements appear in the response; stays null unless the
	 * SoapObject constructor built this object.
	 */
	ArrayList<MachineDTO> machines;
	/**
	 * Maps each master id to the number of parsed machines carrying it, keyed in order of first
	 * appearance; master ids 5, 5, 7 give {5=2, 7=1}.
	 */
	LinkedHashMap<Integer,Integer> hubMachinesCount;
	private Context context;
	
	/**
	 * Stores only the context; machines and hubMachinesCount stay null here, so size(), get() and
	 * the query methods need an object built by the SoapObject constructor.
	 */
	public MachineList(Context context){
		this.context = context;				
	}
	
	/**
	 * Reads every child of serverResponse as one machine, converting number fields with
	 * Integer.parseInt. Any failure, such as a non-numeric number field or a child that is not a
	 * SoapObject, stops the whole parse. It surfaces as MachineListException carrying only the
	 * original message, not the original exception as its cause.
	 */
	public MachineList(SoapObject serverResponse) throws MachineListException {
		try{
			// Created before the null check so that a null response still leaves empty, non-null
			// collections.
			machines = new ArrayList<>();
			hubMachinesCount = new LinkedHashMap<>();
			int machineId, masterId, readerType;
			int gameId, timerInterval, numberOfCoins;
			int customDataSetId, themeId, themeNumber;
			int siteId, tcpPort;
			int purchasePrice, inventoryLocationId;
			int referenceMachineId;
			
			String machineName, machineAddress, notes, lastUpdatedDate;
			String lastUpdatedUser, ticketAllowed, ticketMode;
			String activeFlag, timerMachine, groupTimer;
			String showAd, guid, ipAddress,macAddress;
			String description, serialNumber, softwareVersion;
			String payoutCost;
			
			String attributeName, attributeValue;
			String contextOfAttribute, isFlag, isSoftwareAttribute;
			
			boolean synchStatus;
			ArrayList<MachineAttributeDTO> machineAttributes;
			
			if(serverResponse != null){
				int propertyCount = serverResponse.getPropertyCount();
				for(int pIterator = 0; pIterator < propertyCount; pIterator++){
					SoapObject machineProperty = (SoapObject)serverResponse.getProperty(pIterator);
					machineId = Integer.parseInt(machineProperty.getPropertyAsString("MachineId"));
					// Each optional text field starts as "" and keeps the server value only when
					// it is not the literal "anyType{}", so the DTO never holds that text for
					// these fields.
					machineName = "";
					if ((machineProperty.getPropertyAsString("MachineName").compareTo("anyType{}") != 0)){
					    machineName = machineProperty.getPropertyAsString("MachineName");
					}
					machineAddress = "";
					if ((machineProperty.getPropertyAsString("MachineAddress").compareTo("anyType{}") != 0)){
					    machineAddress = machineProperty.getPropertyAsString("MachineAddress");
					}
				    // Number fields get no "anyType{}" check: such text reaching Integer.parseInt
				    // aborts the whole list.
				    gameId = Integer.parseInt(machineProperty.getPropertyAsString("GameId"));
				    masterId = Integer.parseInt(machineProperty.getPropertyAsString("MasterId"));
				    notes = "";
				    if ((machineProperty.getPropertyAsString("Notes").compareTo("anyType{}") != 0))
					    notes = machineProperty.getPropertyAsString("Notes");
				    lastUpdatedDate = "";
					if ((machineProperty.getPropertyAsString("LastUpdatedDate").compareTo("anyType{}") != 0))
					    lastUpdatedDate = machineProperty.getPropertyAsString("LastUpdatedDate");
					lastUpdatedUser = "";
					if ((machineProperty.getPropertyAsString("LastUpdatedUser").compareTo("anyType{}") != 0))
					    lastUpdatedUser = machineProperty.getPropertyAsString("LastUpdatedUser");
					ticketAllowed = "";
					if ((machineProperty.getPropertyAsString("TicketAllowed").compareTo("anyType{}") != 0))
					    ticketAllowed = machineProperty.getPropertyAsString("TicketAllowed");
					activeFlag = "";
					if ((machineProperty.getPropertyAsString("ActiveFlag").compareTo("anyType{}") != 0))
					    activeFlag = machineProperty.getPropertyAsString("ActiveFlag");
					timerMachine = "";
					if ((machineProperty.getPropertyAsString("TimerMachine").compareTo("anyType{}") != 0))
					    timerMachine = machineProperty.getPropertyAsString("TimerMachine");
					timerInterval = Integer.parseInt(machineProperty.getPropertyAsString("TimerInterval"));
					groupTimer = "";
					if ((machineProperty.getPropertyAsString("GroupTimer").compareTo("anyType{}") != 0))
					    groupTimer = machineProperty.getPropertyAsString("GroupTimer");
					numberOfCoins = Integer.parseInt(machineProperty.getPropertyAsString("NumberOfCoins"));
					ticketMode = "";
					if ((machineProperty.getPropertyAsString("TicketMode").compareTo("anyType{}") != 0))
					    ticketMode = machineProperty.getPropertyAsString("TicketMode");
					customDataSetId = Integer.parseInt(machineProperty.getPropertyAsString("CustomDataSetId"));
					themeId = Integer.parseInt(machineProperty.getPropertyAsString("ThemeId"));
					themeNumber = Integer.parseInt(machineProperty.getPropertyAsString("ThemeNumber"));
					showAd = "";
					if ((machineProperty.getPropertyAsString("ShowAd").compareTo("anyType{}") != 0))
						showAd = machineProperty.getPropertyAsString("ShowAd");
					guid = "";
					if ((machineProperty.getPropertyAsString("Guid").compareTo("anyType{}") != 0))
					    guid = machineProperty.getPropertyAsString("Guid");
					siteId = Integer.parseInt(machineProperty.getPropertyAsString("SiteId"));
					ipAddress = "";
					if ((machineProperty.getPropertyAsString("IPAddress").compareTo("anyType{}") != 0))
					    ipAddress = machineProperty.getPropertyAsString("IPAddress");
					tcpPort = Integer.parseInt(machineProperty.getPropertyAsString("TCPPort"));
					macAddress = "";
					if ((machineProperty.getPropertyAsString("MacAddress").compareTo("anyType{}") != 0))
					    macAddress = machineProperty.getPropertyAsString("MacAddress");
					description = "";
					if ((machineProperty.getPropertyAsString("Description").compareTo("anyType{}") != 0))
					    description = machineProperty.getPropertyAsString("Description");
					serialNumber = "";
					if ((machineProperty.getPropertyAsString("SerialNumber").compareTo("anyType{}") != 0))
					    serialNumber = machineProperty.getPropertyAsString("SerialNumber");
					softwareVersion = "";
					if ((machineProperty.getPropertyAsString("SoftwareVersion").compareTo("anyType{}") != 0))
					    softwareVersion = machineProperty.getPropertyAsString("SoftwareVersion");
					// Boolean.parseBoolean yields true only for "true" in any letter case; any
					// other text becomes false instead of failing.
					synchStatus = Boolean.parseBoolean(machineProperty.getPropertyAsString("SynchStatus"));
					purchasePrice = Integer.parseInt(machineProperty.getPropertyAsString("PurchasePrice"));
					readerType = Integer.parseInt(machineProperty.getPropertyAsString("ReaderType"));
					payoutCost = "";
					if ((machineProperty.getPropertyAsString("PayoutCost").compareTo("anyType{}") != 0))
					    payoutCost = machineProperty.getPropertyAsString("PayoutCost");
					inventoryLocationId = Integer.parseInt(machineProperty.getPropertyAsString("InventoryLocationId"));
					referenceMachineId = Integer.parseInt(machineProperty.getPropertyAsString("ReferenceMachineId"));
					
					// Reset for each machine, so a machine without a GameMachineAttributes element
					// gets null rather than the previous machine's list; an element with no
					// children gives an empty list.
					machineAttributes = null;
					if(machineProperty.hasProperty("GameMachineAttributes")){
						machineAttributes = new ArrayList<MachineAttributeDTO>();
						SoapObject machineAttributesProperty = (SoapObject)machineProperty.getProperty("GameMachineAttributes");
						int machineAttributesCount = machineAttributesProperty.getPropertyCount();
						for(int mAIterator = 0; mAIterator < machineAttributesCount; mAIterator++){
							SoapObject machineAttributeProperty = (SoapObject)machineAttributesProperty.getProperty(mAIterator);
							int attributeId = Integer.parseInt(machineAttributeProperty.getPropertyAsString("AttributeId"));
							attributeName = machineAttributeProperty.getPropertyAsString("AttributeName");
							// Only AttributeValue is checked for "anyType{}"; the name, flag and
							// context strings are passed on exactly as received.
							attributeValue = machineAttributeProperty.getPropertyAsString("AttributeValue").compareTo("anyType{}") == 0?"":machineAttributeProperty.getPropertyAsString("AttributeValue");
							boolean isChanged = Boolean.parseBoolean(machineAttributeProperty.getPropertyAsString("IsChanged"));
							isFlag = machineAttributeProperty.getPropertyAsString("IsFlag");
							isSoftwareAttribute = machineAttributeProperty.getPropertyAsString("IsSoftwareAttribute");
							contextOfAttribute = machineAttributeProperty.getPropertyAsString("ContextOfAttribute");
							machineAttributes.add(new MachineAttributeDTO(attributeId, attributeName, attributeValue, 
									  isChanged, isFlag, isSoftwareAttribute, contextOfAttribute));
						}
					}
					
					machines.add(new MachineDTO(machineId, machineName, machineAddress,
												gameId, masterId, notes, lastUpdatedDate,
												lastUpdatedUser, ticketAllowed, activeFlag,
												timerMachine, timerInterval, groupTimer,
												numberOfCoins, ticketMode, customDataSetId,
												themeId, themeNumber, showAd, guid, 
												siteId, ipAddress, tcpPort, macAddress,
												description, serialNumber, softwareVersion,
												synchStatus, purchasePrice, readerType, payoutCost,
												inventoryLocationId, referenceMachineId, machineAttributes));
					
					// Start at one for this machine and add any earlier count for the same master
					// id.
					int count = 1;
					if (hubMachinesCount.containsKey(masterId)){
						int existingCount = hubMachinesCount.get(masterId);
						count = count + existingCount;
					}
					hubMachinesCount.put(masterId, count);
				}
			}
		}catch(Exception ex){
			throw new MachineListException("Exception:"+ex.getMessage());
		}
	}

	/**
	 * Returns the internal list itself, so changes made by the caller alter what size(), get() and
	 * the queries see.
	 */
	public ArrayList<MachineDTO> getMachinesList() {
		return machines;
	}
	
	/**
	 * The same map built during parsing; it is not recomputed if the list is changed through
	 * getMachinesList().
	 */
	public LinkedHashMap<Integer, Integer> getHubMachinesCount() {
		return hubMachinesCount;
	}
	
	public int size(){
		return machines.size();
	}
	
	/**
	 * Index follows response order; an index outside 0..size()-1 makes ArrayList throw
	 * IndexOutOfBoundsException.
	 */
	public MachineDTO get(int index){
		return machines.get(index);
	}
	
	/**
	 * Collects the machines whose master id equals the argument, in list order; an id with no
	 * machines gives an empty list, and -1 gets no wildcard meaning here.
	 */
	public ArrayList<MachineDTO> getHubMachines(int masterId){
		ArrayList<MachineDTO> hubMachines = new ArrayList<>();
		
		for(int mIterator = 0; mIterator < machines.size(); mIterator++){
			MachineDTO machine = machines.get(mIterator);
			if(machine.getMasterId() == masterId)
				hubMachines.add(machine);
		}		
		
		return hubMachines;
	}
	
	/**
	 * A machine matches when its name contains machineName with letter case ignored, so "slot"
	 * matches "Big SLOT 2" and an empty machineName matches every machine.
	 */
	public ArrayList<MachineDTO> getMatchingMachines(String machineName){
		MachineDTO machine;
		ArrayList<MachineDTO> matchingMachines;
		matchingMachines = new ArrayList<>();
		String uName = machineName.toUpperCase();
		
		for(int mIterator = 0; mIterator < machines.size(); mIterator++){
			machine = machines.get(mIterator);
			String uMName = machine.getMachineName().toUpperCase();
			if((machine.getMachineName().compareToIgnoreCase(machineName) == 0) ||
			   (uMName.contains(uName)))
				matchingMachines.add(machine);
		}
		
		return matchingMachines;
	}
	
	/**
	 * A machine is kept only if all three filters pass. A masterId of -1 accepts any master id. An
	 * empty machineName accepts any name; otherwise the name must contain it, ignoring case. With
	 * onlyOOSMachines false, the out-of-service test is skipped. For example, getMachines(-1, "",
	 * true) returns every out-of-service machine.
	 */
	public ArrayList<MachineDTO> getMachines(int masterId, String machineName, boolean onlyOOSMachines){
		MachineDTO machine;
		ArrayList<MachineDTO> matchingMachines;
		matchingMachines = new ArrayList<>();
		String uName = machineName.toUpperCase();
		
		for(int mIterator = 0; mIterator < machines.size(); mIterator++){
			machine = machines.get(mIterator);
			if((masterId == -1) ||(machine.getMasterId() == masterId)){
				String uMName = machine.getMachineName().toUpperCase();
				if(((machineName.compareTo("") == 0) ||(machine.getMachineName().compareToIgnoreCase(machineName) == 0) ||
				    (uMName.contains(uName))) &&
				   ((!onlyOOSMachines) ||(machine.isOutOfService())))
					matchingMachines.add(machine);
			}
		}
		
		return matchingMachines;
	}
	
	/**
	 * Checked exception thrown by the parsing constructor to report any failure while reading the
	 * response.
	 */
	class MachineListException extends Exception  
	{
	    private static final long serialVersionUID = 1L;
	    
	    public MachineListException() { }

	    public MachineListException(String message) {
	       super(message);
	    }
	}
}
