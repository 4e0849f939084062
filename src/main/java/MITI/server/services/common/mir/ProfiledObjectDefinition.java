package MITI.server.services.common.mir;

import java.util.Objects;

/**
 * An object as a profile shows it: the object itself, or one of its groups when the group name is set.
 */
public class ProfiledObjectDefinition extends ObjectDefinition
{
	private String groupName;

	public ProfiledObjectDefinition(ProfiledObjectDefinition definition)
	{
		super(definition);
		groupName = definition.groupName;
	}

	public ProfiledObjectDefinition(ObjectDefinition definition)
	{
		super(definition);
	}

	public ProfiledObjectDefinition(ObjectIdentifier identifier, short objectType)
	{
		super(identifier.getModelId(), identifier.getObjectId(), objectType, null);
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	@Override
	public boolean equals(Object o)
	{
		String otherGroup = o instanceof ProfiledObjectDefinition ? ((ProfiledObjectDefinition) o).groupName : null;
		return super.equals(o) && Objects.equals(groupName, otherGroup);
	}
}
