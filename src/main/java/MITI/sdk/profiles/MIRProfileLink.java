/*
 * Ties a metamodel link path, owned by an entity or by one of its groups, to the profile entities
 * it can reach. getChildren works out those entities on every call, either from a list of names or
 * from the destination class of the link. containsChild and getAllChildren both build on it. Type,
 * role, group name, order attribute and position are set after construction.
 */
package MITI.sdk.profiles;

import MITI.sdk.MIRMetaClass;
import MITI.server.services.common.mir.AttributeIdentifier;
import MITI.server.services.common.mir.LinkIdentifier;

import java.util.ArrayList;

/**
 * A link of an entity (or of one of its groups) to the entities of its children.
 */
public class MIRProfileLink
{
	private final LinkIdentifier linkIdentifier;
	private final MIRProfileEntity owner;
	private final MIRProfileGroup ownerGroup;
	/**
	 * A ";"-separated list of entity names; null or empty means any entity of the destination
	 * class.
	 */
	private final String entities;
	private byte type;
	private String roleName;
	private String groupName;
	private AttributeIdentifier orderBy;
	private int position;

	public MIRProfileLink(LinkIdentifier linkIdentifier, MIRProfileEntity owner, MIRProfileGroup ownerGroup, String entities)
	{
		this.linkIdentifier = linkIdentifier;
		this.owner = owner;
		this.ownerGroup = ownerGroup;
		this.entities = entities;
	}

	public LinkIdentifier getLinkIdentifier()
	{
		return linkIdentifier;
	}

	public String getPath()
	{
		return linkIdentifier.toMPath();
	}

	public MIRProfileEntity getOwner()
	{
		return owner;
	}

	public MIRProfileGroup getOwnerGroup()
	{
		return ownerGroup;
	}

	/** 3 for an aggregation, else 0 (a reference). */
	public byte getType()
	{
		return type;
	}

	public void setType(boolean isAggregation)
	{
		// The type stays 0 until this is called, so a link reads as a reference by default.
		type = (byte) (isAggregation ? 3 : 0);
	}

	public boolean isChildLinkType()
	{
		return type == 3;
	}

	public String getRoleName()
	{
		return roleName;
	}

	public void setRoleName(String roleName)
	{
		this.roleName = roleName;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	public AttributeIdentifier getOrderBy()
	{
		return orderBy;
	}

	public void setOrderBy(AttributeIdentifier orderBy)
	{
		this.orderBy = orderBy;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	/**
	 * The entities named by the link, or, when it names none, every entity of the profile
	 * whose class is the destination class of the link or one of its subclasses.
	 */
	public MIRProfileEntity[] getChildren()
	{
		ArrayList<MIRProfileEntity> children = new ArrayList<MIRProfileEntity>();
		MIRProfile profile = owner.getProfile();
		if (entities != null && !entities.isEmpty())
		{
			for (String entityName : entities.split(";"))
			{
				// Names are trimmed, so "Table; View" finds both, and a name the profile does not
				// have is skipped.
				MIRProfileEntity child = profile.getProfileEntity(entityName.trim());
				if (child != null)
					children.add(child);
			}
		}
		else
		{
			// With no names, a link whose destination is Classifier matches the entities of Class,
			// because Class is a subclass of Classifier.
			MIRMetaClass destination = MIRMetaClass.getByElementType(linkIdentifier.destinationElementType());
			for (MIRProfileEntity entity : profile.getProfileEntities())
				if (destination.isSuperClassOf(entity.getElementType()))
					children.add(entity);
		}
		return children.toArray(new MIRProfileEntity[children.size()]);
	}

	public MIRProfileEntity[] getAllChildren()
	{
		return getChildren();
	}

	public boolean containsChild(MIRProfileEntity entity)
	{
		// The check is by identity, and the children are worked out again on every call.
		for (MIRProfileEntity child : getChildren())
			if (child == entity)
				return true;
		return false;
	}
}
