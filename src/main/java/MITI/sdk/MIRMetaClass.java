package MITI.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A class of the metamodel. The table below is the whole metamodel: its classes, with their
 * attributes and links. Every link is created together with its reverse.
 */
public class MIRMetaClass
{
	private static final HashMap<Short, MIRMetaClass> CLASSES = new HashMap<Short, MIRMetaClass>();
	static final HashMap<Short, MIRMetaAttribute> ATTRIBUTES = new HashMap<Short, MIRMetaAttribute>();
	static final HashMap<Short, MIRMetaLink> LINKS = new HashMap<Short, MIRMetaLink>();

	static
	{
		MIRMetaClass modelObject = new MIRMetaClass(1, "ModelObject", null, true);
		MIRMetaClass model = new MIRMetaClass(2, "Model", modelObject, false);
		MIRMetaClass folder = new MIRMetaClass(3, "Folder", modelObject, false);
		MIRMetaClass pkg = new MIRMetaClass(4, "Package", modelObject, false);
		MIRMetaClass classifier = new MIRMetaClass(75, "Classifier", modelObject, true);
		MIRMetaClass feature = new MIRMetaClass(77, "Feature", modelObject, true);
		MIRMetaClass cls = new MIRMetaClass(5, "Class", classifier, false);
		MIRMetaClass attribute = new MIRMetaClass(6, "Attribute", feature, false);
		MIRMetaClass propertyType = new MIRMetaClass(7, "PropertyType", modelObject, false);

		new MIRMetaAttribute((short) 174, "Name", modelObject, false, null);
		new MIRMetaAttribute((short) 20, "NativeType", cls, false, null);
		new MIRMetaAttribute((short) 21, "Position", feature, false, "0");

		MIRMetaLink.create(1, "Model", (byte) 3, folder, model, 2, "OwnerFolder", (byte) 2);
		MIRMetaLink.create(3, "Package", (byte) 3, model, pkg, 4, "OwnerModel", (byte) 2);
		MIRMetaLink.create(5, "PropertyType", (byte) 3, model, propertyType, 6, "OwnerModel", (byte) 2);
		MIRMetaLink.create(7, "Classifier", (byte) 3, pkg, classifier, 8, "OwnerPackage", (byte) 2);
		MIRMetaLink.create(9, "Feature", (byte) 3, classifier, feature, 10, "OwnerClassifier", (byte) 2);
		MIRMetaLink.create(11, "SourceClass", (byte) 0, cls, cls, 12, "DerivedClass", (byte) 1);
	}

	private final short id;
	private final String name;
	private final MIRMetaClass parent;
	private final boolean isAbstract;
	final List<MIRMetaAttribute> ownAttributes = new ArrayList<MIRMetaAttribute>();
	final List<MIRMetaLink> ownLinks = new ArrayList<MIRMetaLink>();

	private MIRMetaClass(int id, String name, MIRMetaClass parent, boolean isAbstract)
	{
		this.id = (short) id;
		this.name = name;
		this.parent = parent;
		this.isAbstract = isAbstract;
		CLASSES.put(this.id, this);
	}

	/** Returns the meta class of the element type, or null when the metamodel has none. */
	public static MIRMetaClass getByElementType(short elementType)
	{
		return CLASSES.get(elementType);
	}

	public short getID()
	{
		return id;
	}

	public short getElementType()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public MIRMetaClass getParent()
	{
		return parent;
	}

	public boolean isAbstract()
	{
		return isAbstract;
	}

	/** True when this class is the given type or one of its subclasses. */
	public boolean isSubClassOf(short elementType)
	{
		for (MIRMetaClass c = this; c != null; c = c.parent)
			if (c.id == elementType)
				return true;
		return false;
	}

	/** True when the given type is this class or one of its subclasses. */
	public boolean isSuperClassOf(short elementType)
	{
		MIRMetaClass other = getByElementType(elementType);
		return other != null && other.isSubClassOf(id);
	}

	/** The attributes of the class, the inherited ones first. */
	public List<MIRMetaAttribute> getAttributes()
	{
		List<MIRMetaAttribute> result = parent == null ? new ArrayList<MIRMetaAttribute>() : parent.getAttributes();
		result.addAll(ownAttributes);
		return result;
	}

	/** The links of the class, the inherited ones first. */
	public List<MIRMetaLink> getLinks()
	{
		List<MIRMetaLink> result = parent == null ? new ArrayList<MIRMetaLink>() : parent.getLinks();
		result.addAll(ownLinks);
		return result;
	}

	public int getLinkCount()
	{
		return getLinks().size();
	}

	public MIRMetaLink getLink(int index)
	{
		return getLinks().get(index);
	}

	public MIRMetaAttribute getAttributeByName(String attributeName)
	{
		for (MIRMetaAttribute attribute : getAttributes())
			if (attribute.getName().equals(attributeName))
				return attribute;
		return null;
	}

	@Override
	public int hashCode()
	{
		return id;
	}
}
