/*
 * Carries what the profiler returns for one node: an object, or a group of an object when its
 * definition has a group name. It holds the entity name, icon, empty flag, position in the
 * profile, the data value that orders it, and the link it was reached by with that link's type and
 * names. compareTo orders by definition first. When two definitions compare equal, a null group
 * name sorts before any named group.
 */
package MITI.sdk.profiles;

import MITI.server.services.common.mir.AttributeValue;
import MITI.server.services.common.mir.LinkIdentifier;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.server.services.common.mir.ProfiledObjectDefinition;

import java.util.Comparator;
import java.util.Objects;

/**
 * An object, or a group of an object, as a profile shows it.
 */
public class ProfiledObject implements Comparable<ProfiledObject>
{
	/**
	 * The default definition has identifier (0, 0) and element type 0, so a new instance has a
	 * definition to compare before setObjectDefinition is called.
	 */
	private ProfiledObjectDefinition objectDefinition = new ProfiledObjectDefinition(new ObjectIdentifier(0, 0), (short) 0);
	private String entityName;
	private String iconName;
	private boolean empty;
	private int profilePosition;
	/**
	 * Unlike profilePosition, this is a value taken from the model data.
	 */
	private AttributeValue dataPosition;
	private LinkIdentifier linkId;
	private byte linkType;
	private String associationDisplayName;
	private String associationGroupName;

	public ProfiledObjectDefinition getObjectDefinition()
	{
		return objectDefinition;
	}

	public void setObjectDefinition(ProfiledObjectDefinition objectDefinition)
	{
		this.objectDefinition = objectDefinition;
	}

	public String getEntityName()
	{
		return entityName;
	}

	public void setEntityName(String entityName)
	{
		this.entityName = entityName;
	}

	public void setIconName(String iconName)
	{
		this.iconName = iconName;
	}

	public void setEmpty(boolean empty)
	{
		this.empty = empty;
	}

	public int getProfilePosition()
	{
		return profilePosition;
	}

	public void setProfilePosition(int profilePosition)
	{
		this.profilePosition = profilePosition;
	}

	/** The value of the attribute that orders the object among the children of its link. */
	public AttributeValue getDataPosition()
	{
		return dataPosition;
	}

	public void setDataPosition(AttributeValue dataPosition)
	{
		this.dataPosition = dataPosition;
	}

	public void setLinkId(LinkIdentifier linkId)
	{
		this.linkId = linkId;
	}

	public void setLinkType(byte linkType)
	{
		this.linkType = linkType;
	}

	public void setAssociationDisplayName(String associationDisplayName)
	{
		this.associationDisplayName = associationDisplayName;
	}

	public void setAssociationGroupName(String associationGroupName)
	{
		this.associationGroupName = associationGroupName;
	}

	/** Orders by object, then by group. */
	@Override
	public int compareTo(ProfiledObject o)
	{
		int result = objectDefinition.compareTo(o.objectDefinition);
		if (result != 0)
			return result;
		// nullsFirst puts the plain object ahead of its groups, and the groups follow in name
		// order, for example "Columns" before "Keys".
		return Objects.compare(objectDefinition.getGroupName(), o.objectDefinition.getGroupName(),
				Comparator.nullsFirst(Comparator.<String>naturalOrder()));
	}
}
