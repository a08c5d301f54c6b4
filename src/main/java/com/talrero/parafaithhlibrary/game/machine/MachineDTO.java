/*
 * A plain holder: the 34-argument constructor copies each argument into the field of the same
 * name, and three getters read masterId, machineName and activeFlag. The attribute list is stored
 * by reference, so later changes to the caller's list show through it.
 */
package com.talrero.parafaithhlibrary.game.machine;

import java.util.ArrayList;

/**
 * One game machine as built by MachineList. Fields are set once in the constructor.
 */
public class MachineDTO {

	private int machineId;
	private String machineName;
	private String machineAddress;
	private int gameId;
	private int masterId;
	private String notes;
	private String lastUpdatedDate;
	private String lastUpdatedUser;
	/**
	 * ticketAllowed, activeFlag, timerMachine, groupTimer and showAd keep the server's flag text;
	 * only synchStatus is a boolean.
	 */
	private String ticketAllowed;
	private String activeFlag;
	private String timerMachine;
	private int timerInterval;
	private String groupTimer;
	private int numberOfCoins;
	private String ticketMode;
	private int customDataSetId;
	private int themeId;
	private int themeNumber;
	private String showAd;
	private String guid;
	private int siteId;
	private String ipAddress;
	private int tcpPort;
	private String macAddress;
	private String description;
	private String serialNumber;
	private String softwareVersion;
	private boolean synchStatus;
	private int purchasePrice;
	private int readerType;
	private String payoutCost;
	private int inventoryLocationId;
	private int referenceMachineId;
	private ArrayList<MachineAttributeDTO> machineAttributes;

	/**
	 * Many neighbouring parameters share a type, such as gameId and masterId or ipAddress and
	 * macAddress. Type checking cannot catch two of them swapped, so a caller's arguments must
	 * follow the field list exactly.
	 */
	public MachineDTO(int machineId, String machineName, String machineAddress,
					  int gameId, int masterId, String notes, String lastUpdatedDate,
					  String lastUpdatedUser, String ticketAllowed, String activeFlag,
					  String timerMachine, int timerInterval, String groupTimer,
					  int numberOfCoins, String ticketMode, int customDataSetId,
					  int themeId, int themeNumber, String showAd, String guid,
					  int siteId, String ipAddress, int tcpPort, String macAddress,
					  String description, String serialNumber, String softwareVersion,
					  boolean synchStatus, int purchasePrice, int readerType, String payoutCost,
					  int inventoryLocationId, int referenceMachineId, ArrayList<MachineAttributeDTO> machineAttributes){
		this.machineId = machineId;
		this.machineName = machineName;
		this.machineAddress = machineAddress;
		this.gameId = gameId;
		this.masterId = masterId;
		this.notes = notes;
		this.lastUpdatedDate = lastUpdatedDate;
		this.lastUpdatedUser = lastUpdatedUser;
		this.ticketAllowed = ticketAllowed;
		this.activeFlag = activeFlag;
		this.timerMachine = timerMachine;
		this.timerInterval = timerInterval;
		this.groupTimer = groupTimer;
		this.numberOfCoins = numberOfCoins;
		this.ticketMode = ticketMode;
		this.customDataSetId = customDataSetId;
		this.themeId = themeId;
		this.themeNumber = themeNumber;
		this.showAd = showAd;
		this.guid = guid;
		this.siteId = siteId;
		this.ipAddress = ipAddress;
		this.tcpPort = tcpPort;
		this.macAddress = macAddress;
		this.description = description;
		this.serialNumber = serialNumber;
		this.softwareVersion = softwareVersion;
		this.synchStatus = synchStatus;
		this.purchasePrice = purchasePrice;
		this.readerType = readerType;
		this.payoutCost = payoutCost;
		this.inventoryLocationId = inventoryLocationId;
		this.referenceMachineId = referenceMachineId;
		this.machineAttributes = machineAttributes;
	}

	public int getMasterId() {
		return masterId;
	}

	public String getMachineName() {
		return machineName;
	}

	/**
	 * A machine whose ActiveFlag is "N" (any case) is out of service. Any other flag, including
	 * an empty one, counts as in service.
	 */
	public boolean isOutOfService() {
		// compareToIgnoreCase makes n and N both out of service, while Y and "" are not; a null
		// flag throws NullPointerException.
		return activeFlag.compareToIgnoreCase("N") == 0;
	}
}
