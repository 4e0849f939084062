/*
 * A named, ordered list of profile links that belong to one entity and are shown as a single node.
 * It also holds an icon, a display position, and a flag for showing the group when it has
 * children. Links keep the order in which addLink received them.
 */
package MITI.sdk.profiles;

import java.util.ArrayList;

/**
 * A group of links of an entity, shown as one node.
 */
public class MIRProfileGroup
{
	private final MIRProfileEntity owner;
	private final String name;
	private final String icon;
	private final boolean showWhenHasChildren;
	private final ArrayList<MIRProfileLink> links = new ArrayList<MIRProfileLink>();
	private int position;

	public MIRProfileGroup(MIRProfileEntity owner, String name, String icon, boolean showWhenHasChildren)
	{
		this.owner = owner;
		this.name = name;
		this.icon = icon;
		this.showWhenHasChildren = showWhenHasChildren;
	}

	public MIRProfileEntity getOwner()
	{
		return owner;
	}

	public String getName()
	{
		return name;
	}

	public String getIcon()
	{
		return icon;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public void addLink(MIRProfileLink link)
	{
		links.add(link);
	}

	public MIRProfileLink[] getProfileLinks()
	{
		return links.toArray(new MIRProfileLink[links.size()]);
	}
}
