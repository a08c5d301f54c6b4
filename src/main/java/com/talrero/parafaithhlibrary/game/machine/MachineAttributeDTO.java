/*
 * Carries one attribute as read from the server, with all seven fields fixed by the constructor.
 * isFlag and isSoftwareAttribute stay strings, while isChanged is already a boolean.
 */
package com.talrero.parafaithhlibrary.game.machine;

/**
 * One entry of a machine's GameMachineAttributes, as built by MachineList. The flag fields keep
 * the text the server sent.
 */
public class MachineAttributeDTO {

	private int attributeId;
	private String attributeName;
	private String attributeValue;
	private boolean isChanged;
	private String isFlag;
	private String isSoftwareAttribute;
	private String contextOfAttribute;

	/**
	 * Argument order matches field order, and the four trailing Strings can be swapped without
	 * type checking noticing.
	 */
	public MachineAttributeDTO(int attributeId, String attributeName, String attributeValue,
							   boolean isChanged, String isFlag, String isSoftwareAttribute, String contextOfAttribute){
		this.attributeId = attributeId;
		this.attributeName = attributeName;
		this.attributeValue = attributeValue;
		this.isChanged = isChanged;
		this.isFlag = isFlag;
		this.isSoftwareAttribute = isSoftwareAttribute;
		this.contextOfAttribute = contextOfAttribute;
	}
}
