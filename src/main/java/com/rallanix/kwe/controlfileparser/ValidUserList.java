package com.rallanix.kwe.controlfileparser;

import com.rallanix.kwe.workanalysis.StringMask;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

	/**
	 * Holds List of Node:UserName entries which identify specific users.
	 */
	
	public class ValidUserList implements Serializable
	{
		
		/**
		 * Specific USER entry with mask
		 */
		private class UserEntry implements Serializable
		{
			// user information
			String userName;
			String nodeName;
			
			// mask information
			StringMask userNameMask;
			StringMask nodeNameMask;
			
			/**
			 * Both the raw strings and the masks are kept: matches() uses the masks, while
			 * equals() uses the literal text for duplicate checks.
			 */
			public UserEntry(String node, String user)
			{
				this.nodeName = node;
				this.userName = user;
				nodeNameMask = new StringMask(node);
				userNameMask = new StringMask(user);
			}
			
			public String getUserName()
			{
				return userName;
			}
			
			public String getNodeName()
			{
				return nodeName;
			}
			
			// matches the node and user names against the masks of this entry,
			// which may contain the mask character *.
			// if either input is null, then false is returned (no match)
			public boolean matches(String node, String user)
			{
				boolean bReturn = false;
				
				if ((node != null) && (user != null))
				{
					bReturn = nodeNameMask.matches(node) && userNameMask.matches(user);
				}
				
				return bReturn;
			}
			
			// similar to matches, except uses simple 'equals' method for
			// compare, helps to resolve duplicates
			public boolean equals(String node, String user)
			{
				boolean bReturn = false;
				
				if ((node != null) && (user != null))
				{
					bReturn = (node.equals(nodeName) && user.equals(userName));
				}
				
				return bReturn;
			}
		}
		
		// Reference to list of user entries
		private List userEntryList = null;
		
		/** Constructor */
		public ValidUserList()
		{
			// create the list of user entries.
			userEntryList = new ArrayList();
		}
		
		/**
		 * The entry is split at the first ':', so "n1:u:x" gives node "n1" and user "u:x", and ":"
		 * gives an empty node and user. Nothing is trimmed. A null, empty or blank entry throws.
		 */
		public void addUserEntry(String entry) throws ParseException
		{
			if ((entry != null) && (!entry.trim().equals("")))
			{
				// split the entry into node and user at the first ':'
				int index = entry.indexOf(":");
				if (index == -1)
					throw new ParseException("USER tag - Incorrect format: Use <node>:<user>");
				
				String node = entry.substring(0, index);
				String user = entry.substring(index + 1);
				UserEntry ue = new UserEntry(node, user);
				userEntryList.add(ue);
			}
			else
			{
				throw new ParseException("Empty USER tag ");
			}
		}
		
		/**
		 * Similar to addUserEntry(String entry) method, except that node and
		 * user are passed separately. Returns false if either is null.
		 */
		public boolean addUserEntry(String node, String user)
		{
			// No duplicate check here; merge() does that through contains().
			if ((node != null) && (user != null))
			{
				UserEntry ue = new UserEntry(node, user);
				userEntryList.add(ue);
				return true;
			}
			
			return false;
		}
		
		/** Returns count of specific valid user entries */
		public int getUserEntryCount()
		{
			return (userEntryList != null) ? userEntryList.size() : 0;
		}
		
		// returns true if any entry's masks match the node and user names;
		// the masks may contain the mask character *.
		public boolean matches(String nodeName, String userName)
		{
			boolean bMatches = false;
			
			// An empty list matches nothing.
			if (userEntryList == null || userEntryList.size() == 0)
				bMatches = false;
			else
			{
				Iterator it = userEntryList.iterator();
				while (it.hasNext())
				{
					UserEntry entry = (UserEntry)it.next();
					if (entry.matches(nodeName, userName))
					{
						// return true immediately without further processing
						return true;
					}
				}
			}
			
			return bMatches;
		}
		
		/**
		 * Literal, non-mask lookup used by merge() to skip entries already present.
		 */
		public boolean contains(String nodeName, String userName)
		{
			if (userEntryList != null || userEntryList.size() > 0)
			{
				Iterator it = userEntryList.iterator();
				while (it.hasNext())
				{
					UserEntry entry = (UserEntry)it.next();
					if (entry.equals(nodeName, userName))
					{
						// return true immediately without further processing
						return true;
					}
				}
			}
			
			return false;
		}
		
		// Append entries from ValidUserList "otherList" to current list.
		// The "otherList" entry is not removed from that list.
		//
		// return - number of valid USER entries added to current list.
		// The method will not merge a duplicate entry from the list.
		public int merge(ValidUserList otherList)
		{
			int mergedEntriesCount = 0;
			
			if ((otherList != null) && (otherList.getUserEntryCount() > 0))
			{
				Iterator it = otherList.userEntryList.iterator();
				while (it.hasNext())
				{
					UserEntry entry = (UserEntry)it.next();
					
					String node = entry.getNodeName();
					String user = entry.getUserName();
					
					// contains() checks the current list as it grows, so an entry repeated in
					// otherList is added once, and merging a list into itself adds nothing.
					if (!contains(node, user))
					{
						if (addUserEntry(node, user))
							mergedEntriesCount++;
					}
				}
			}
			
			return mergedEntriesCount;
		}
		
		// writes the XML tag to the output stream.
		public void writeXMLTag(OutputStream _out)
		{
			// Writes one USER tag per entry, rebuilt as node:user, and nothing for an empty list.
			// The writer is flushed, not closed.
			PrintWriter MyPrintWriter = new PrintWriter(_out);
			
			Iterator it = userEntryList.iterator();
			while (it.hasNext())
			{
				UserEntry entry = (UserEntry)it.next();
				MyPrintWriter.println("  <USER Value=\"" + entry.getNodeName() + ":"
						+ entry.getUserName() + "\" />");
			}
			
			MyPrintWriter.flush();
			
			return;
		}
	}
