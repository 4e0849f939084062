/*
 * Identifies an object by its model id and its object id, and compares, hashes and orders on those
 * two numbers alone.
 */
package MITI.server.services.common.mir;

/**
 * Identifies an object: the model it belongs to and its id in that model.
 */
public class ObjectIdentifier implements Comparable<ObjectIdentifier>
{
	private int modelId;
	private int objectId;

	public ObjectIdentifier(int modelId, int objectId)
	{
		this.modelId = modelId;
		this.objectId = objectId;
	}

	public int getModelId()
	{
		return modelId;
	}

	public void setModelId(int modelId)
	{
		this.modelId = modelId;
	}

	public int getObjectId()
	{
		return objectId;
	}

	public void setObjectId(int objectId)
	{
		this.objectId = objectId;
	}

	@Override
	public boolean equals(Object o)
	{
		// Any subclass instance with the same two ids is equal here, whatever extra fields it
		// carries.
		if (!(o instanceof ObjectIdentifier))
			return false;
		ObjectIdentifier other = (ObjectIdentifier) o;
		return modelId == other.modelId && objectId == other.objectId;
	}

	@Override
	public int hashCode()
	{
		// For example model 2, object 5 hashes to 31 * 2 + 5 = 67; the setters change this value,
		// so ids should not change while the object sits in a hash set or map.
		return 31 * modelId + objectId;
	}

	@Override
	public int compareTo(ObjectIdentifier o)
	{
		// Orders by model id first, and by object id only within the same model.
		if (modelId != o.modelId)
			return Integer.compare(modelId, o.modelId);
		return Integer.compare(objectId, o.objectId);
	}
}
