/*
 * Reads a plain text inventory into ordered maps and answers endpoint, group, resource,
 * relationship and credential lookups from them, in file order. load first clears all five
 * collections. It then splits each line with TOKEN, strips the quotes and dispatches on the first
 * word; a missing field or a bad KEY=VALUE pair is rethrown as IOException with the file and line
 * number. Group members are checked only after the whole file has been read. A member must name a
 * resource that has an OID, or a group, so a group can name a group that is defined later in the
 * file.
 */
package com.ibm.sysmgmt.resource.collection;

import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.services.group.IGroup;
import com.ibm.usmi.services.group.IGroupMemberIterator;
import com.ibm.usmi.services.group.IGroupService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the inventory of the host server (a systems-management server, which is not
 * rebuilt). One object, read from a plain text file, serves the endpoint, group, resource cache and
 * remote session services.
 *
 * The file holds one item a line; a line that starts with # is a comment, "..." holds spaces and
 * commas separate the items of a list:
 *   resource ID TYPE KEY=VALUE...           a resource; one with an OID is also a managed endpoint
 *   relation TYPE SOURCE TARGET KEY=VALUE...
 *   group NAME MEMBERTYPE MEMBER...         members by resource ID, or by name for groups of groups
 *   credential ACCESSINFO USERID PASSWORD
 * OID is a Long, CommunicationState an Integer, IPv4Address and HostName lists; the rest is text.
 */
public class Inventory implements IManageableEndpointService, IGroupService, ResourceCachingService,
	IRemoteSessionService
{
	private static final Inventory INSTANCE = new Inventory();
	private static final Pattern TOKEN = Pattern.compile("(?:[^\\s\"]|\"[^\"]*\")+");

	private final Map<String, ResourceInstance> resources = new LinkedHashMap<String, ResourceInstance>();
	private final Map<String, Endpoint> endpoints = new LinkedHashMap<String, Endpoint>();
	private final List<RelationshipInstance> relationships = new ArrayList<RelationshipInstance>();
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private final Map<String, String[]> credentials = new HashMap<String, String[]>();

	/**
	 * The inventory that the host serves.
	 */
	public static Inventory getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Replaces what the inventory holds with the content of the file.
	 */
	public synchronized void load(Path file) throws IOException
	{
		resources.clear();
		endpoints.clear();
		relationships.clear();
		groups.clear();
		credentials.clear();
		int number = 0;
		for (String line : Files.readAllLines(file))
		{
			number++;
			List<String> tokens = new ArrayList<String>();
			for (Matcher token = TOKEN.matcher(line); token.find();)
			{
				tokens.add(token.group().replace("\"", ""));
			}
			if (tokens.isEmpty() || tokens.get(0).startsWith("#"))
			{
				continue;
			}
			try
			{
				switch (tokens.get(0))
				{
				case "resource":
					Map<String, Property> properties = properties(tokens, 3);
					ResourceInstance resource = new ResourceInstance(tokens.get(1), tokens.get(2), properties);
					resources.put(tokens.get(1), resource);
					if (properties.containsKey("OID"))
					{
						endpoints.put(tokens.get(1), new Endpoint(resource, properties));
					}
					break;
				case "relation":
					relationships.add(new RelationshipInstance(tokens.get(1), new ResourceReference(null, tokens.get(2), null),
						new ResourceReference(null, tokens.get(3), null), properties(tokens, 4)));
					break;
				case "group":
					groups.put(tokens.get(1), new Group(tokens.get(1), tokens.get(2), tokens.subList(3, tokens.size())));
					break;
				case "credential":
					credentials.put(tokens.get(1), new String[] { tokens.get(2), tokens.get(3) });
					break;
				default:
					throw new IllegalArgumentException("unknown item " + tokens.get(0));
				}
			}
			catch (IndexOutOfBoundsException | IllegalArgumentException e)
			{
				throw new IOException(file + ":" + number + ": " + e.getMessage(), e);
			}
		}
		for (Group group : groups.values())
		{
			for (String member : group.memberIds)
			{
				if (element(member) == null)
				{
					throw new IOException(file + ": group " + group.getName() + " has an unknown member " + member);
				}
			}
		}
	}

	private static Map<String, Property> properties(List<String> tokens, int first)
	{
		Map<String, Property> properties = new LinkedHashMap<String, Property>();
		for (String token : tokens.subList(first, tokens.size()))
		{
			int equals = token.indexOf('=');
			if (equals <= 0)
			{
				throw new IllegalArgumentException("not KEY=VALUE: " + token);
			}
			String name = token.substring(0, equals);
			String text = token.substring(equals + 1);
			Object value = text;
			if (name.equals("OID"))
			{
				value = Long.valueOf(text);
			}
			else if (name.equals("CommunicationState"))
			{
				value = Integer.valueOf(text);
			}
			else if (name.equals("IPv4Address") || name.equals("HostName"))
			{
				value = text.split(",");
			}
			properties.put(name, new Property(name, value));
		}
		return properties;
	}

	private IManageableElement element(String id)
	{
		return endpoints.containsKey(id) ? endpoints.get(id) : groups.get(id);
	}

	/**
	 * Every managed endpoint, in the order of the file.
	 */
	public List<IManageableEndpoint> getEndpoints()
	{
		return new ArrayList<IManageableEndpoint>(endpoints.values());
	}

	public List<IManageableElement> getByID(List<Long> objectIDs)
	{
		List<IManageableElement> found = new ArrayList<IManageableElement>();
		for (Endpoint endpoint : endpoints.values())
		{
			if (objectIDs.contains(endpoint.getObjectID()))
			{
				found.add(endpoint);
			}
		}
		return found;
	}

	public List<IGroup> getAll()
	{
		return new ArrayList<IGroup>(groups.values());
	}

	public ResourceInstance getResource(ResourceReference reference)
	{
		return resources.get(reference.getResourceId());
	}

	public ResourceReference getResourceReference(ResourceReference reference)
	{
		ResourceInstance resource = getResource(reference);
		return (resource == null) ? null
			: new ResourceReference(null, resource.getResourceId(), resource.getResourceType());
	}

	public RelationshipInstance[] getRelationships(String relationshipType)
	{
		List<RelationshipInstance> found = new ArrayList<RelationshipInstance>();
		for (RelationshipInstance relationship : relationships)
		{
			if (relationship.getType().equals(relationshipType))
			{
				found.add(relationship);
			}
		}
		return found.toArray(new RelationshipInstance[0]);
	}

	public ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException
	{
		List<ResourceInstance> found = new ArrayList<ResourceInstance>();
		for (ResourceInstance resource : resources.values())
		{
			if (criteria.matches(resource, this))
			{
				found.add(resource);
			}
		}
		return found.toArray(new ResourceInstance[0]);
	}

	public ResourceInstance[] getRelatedResources(ResourceReference source, String relationshipType,
		String resourceType) throws ResourceCachingException
	{
		if (getResource(source) == null)
		{
			throw new ResourceCachingException("No resource " + source.getResourceId());
		}
		List<ResourceInstance> found = new ArrayList<ResourceInstance>();
		for (ResourceInstance target : targets(source.getResourceId(), relationshipType))
		{
			if (target.getResourceType().equals(resourceType))
			{
				found.add(target);
			}
		}
		return found.toArray(new ResourceInstance[0]);
	}

	/**
	 * The resources that relationships of the type lead to from the resource with the ID.
	 */
	List<ResourceInstance> targets(String sourceId, String relationshipType)
	{
		List<ResourceInstance> found = new ArrayList<ResourceInstance>();
		for (RelationshipInstance relationship : getRelationships(relationshipType))
		{
			ResourceInstance target = getResource(relationship.getTargetReference());
			if (relationship.getSourceReference().getResourceId().equals(sourceId) && (target != null))
			{
				found.add(target);
			}
		}
		return found;
	}

	public String getUsername(String accessInfo)
	{
		String[] credential = credentials.get(accessInfo);
		return (credential == null) ? null : credential[0];
	}

	public char[] getPassword(String accessInfo)
	{
		String[] credential = credentials.get(accessInfo);
		return (credential == null) ? new char[0] : credential[1].toCharArray();
	}

	/**
	 * An element's properties, ElementType among them.
	 */
	private abstract static class Element implements IManageableElement
	{
		private final String elementType;
		final Map<String, Property> properties = new LinkedHashMap<String, Property>();

		Element(String elementType, Map<String, Property> ownProperties)
		{
			this.elementType = elementType;
			properties.putAll(ownProperties);
			properties.put("ElementType", new Property("ElementType", elementType));
		}

		public Property getProperty(String propertyID, Locale locale)
		{
			return properties.get(propertyID);
		}

		public String getElementType()
		{
			return elementType;
		}

		public List getPropertyIDList()
		{
			return new ArrayList<String>(properties.keySet());
		}

		public List getProperties(List propertyIDs, Locale locale)
		{
			List<Property> found = new ArrayList<Property>();
			for (Object propertyID : propertyIDs)
			{
				found.add(properties.get(propertyID));
			}
			return found;
		}
	}

	private static class Endpoint extends Element implements IManageableEndpoint
	{
		private final ResourceInstance resource;

		Endpoint(ResourceInstance resource, Map<String, Property> properties)
		{
			super(IManageableEndpoint.class.getName(), properties);
			this.resource = resource;
			this.properties.put("Guid", new Property("Guid", resource.getResourceId()));
		}

		public long getObjectID()
		{
			return (Long) properties.get("OID").getValueObject();
		}

		public String getResourceType()
		{
			return resource.getResourceType();
		}

		public String getGUID()
		{
			return resource.getResourceId();
		}
	}

	private class Group extends Element implements IGroup
	{
		private final String name;
		private final String memberType;
		private final List<String> memberIds;

		Group(String name, String memberType, List<String> memberIds)
		{
			super(IGroup.class.getName(), Map.of("DisplayName", new Property("DisplayName", name), "MemberType",
				new Property("MemberType", memberType)));
			this.name = name;
			this.memberType = memberType;
			this.memberIds = new ArrayList<String>(memberIds);
		}

		public String getName()
		{
			return name;
		}

		public String getMemberType()
		{
			return memberType;
		}

		public IGroupMemberIterator getGroupMemberIterator()
		{
			final Iterator<String> ids = memberIds.iterator();
			return new IGroupMemberIterator()
			{
				public boolean hasNext()
				{
					return ids.hasNext();
				}

				public IManageableElement next()
				{
					return element(ids.next());
				}
			};
		}
	}
}
