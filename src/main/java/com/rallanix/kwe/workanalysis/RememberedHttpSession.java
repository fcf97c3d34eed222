package com.rallanix.kwe.workanalysis;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;

/**
 * This sample returns a snapshot of an HttpSession object that is in use.
 */

public class RememberedHttpSession extends Sample implements SampleSource
{
    private int numberOfAssociatedObjects = 0;
    private long timeSessionCreated;               // the internal time this Session was started
    private String creatingClass;                  // the class name of the class that methodName is in
    private String creatingMethodName;             // the method name that started this request
    private String creatingUser;                   // the user that started this request
    private String creatingIPAddress;              // IP address where the connection request originated
    private String webApplicationName;             // name of the web application
    private long timeLastAccessed;                 // last time this session was accessed, initially when it was created
    private int maxInactiveInterval;               // the length of time that a session can be without activity
    private int CreatingWorkloadType;              // what workload type was used
    private String SessionId;                      // id of session that generated this sample
    private String workloadMajorName;              // workload major name
    private String workloadMinorName;		   // workload minor name


    // the access method for this Session was called to make it active
    public void accessed() 
    {
	// Wall-clock milliseconds, the same clock as timeSessionCreated.
	timeLastAccessed = System.currentTimeMillis();
    }

    /**
     * Count the number of objects associated with the session.
     * @param _Session Session object who's associated objects are counted
     * @return Integer number of object associated with the session
     */
    public int countAssociatedObjects(Object _Session) 
    {
        Class HTTPSessionClass = _Session.getClass();
        try
        {
            // Reflection lets any session object with a public no-argument getAttributeNames() be
            // counted. A null parameter-type array means no parameters.
            Method getAttributeNamesMethod = HTTPSessionClass.getMethod("getAttributeNames",null);
            Enumeration attributes = (Enumeration) getAttributeNamesMethod.invoke(_Session);
            // The count is stored in the field as well as returned, so later samples carry the
            // last value.
            numberOfAssociatedObjects = 0;
            while (attributes.hasMoreElements())
            {
                // Elements are only counted, not read; the enumeration is consumed.
                attributes.nextElement();
                numberOfAssociatedObjects++; 
            }   
        }
        catch (Exception _ex)
        {
            if (Collector.LoggingEnabledExceptions)
            {
                Collector.writeToLog("Unable to count number of session-associated objects due to exception "+Collector.getStringForObject(_ex));
                _ex.printStackTrace(Collector.getCollector().getLogger().getPrintWriter());
            }
            // Any failure, such as a missing method, an access error or a result that is not an
            // Enumeration, yields 0 rather than an exception.
            numberOfAssociatedObjects=0;
        }
        return numberOfAssociatedObjects;
    }
    
    /**
     * @return String name of the class that called this execution
     */
    public String getCreatingClass() 
    {
        return creatingClass;
    }

    /**
     * @return String IP address from where this session is called
     */
    public String getCreatingIPAddress() 
    {
        return creatingIPAddress;
    }

    /**
     * @return String name of the method that is called by this execution
     */
    public String getCreatingMethodName() 
    {
        return creatingMethodName;
    }

    /**
     * @return String name of the user that is creating this session
     */
    public String getCreatingUser() 
    {
        return creatingUser;
    }

    /**
     * @return maximum inactive interval for a session after which the session object
     * will be reclaimed by the system
     */
    public int getMaxInactiveInterval() 
    {
        return maxInactiveInterval;
    }

    /**
     * @return number of objects associated with the session
     */
    public int getNumberOfAssociatedObjects() 
    {
        return numberOfAssociatedObjects;
    }

    /**
     * @return time the session object was last accessed
     */
    public long getTimeLastAccessed() 
    {
        return timeLastAccessed;
    }

    /**
     * @return time the session object was created
     */
    public long getTimeSessionCreated() 
    {
        return timeSessionCreated;
    }

    /**
     * @return web application name associated with this session
     */
    public String getWebApplicationName() 
    {
        return webApplicationName;
    }
    
    /**
     * Set the IP address of this session
     * @param newCreatingIPAddress IP address for this session
     */
    public void setCreatingIPAddress(String newCreatingIPAddress) 
    {
        creatingIPAddress = newCreatingIPAddress;
    }

    /**
     * Set the user of this session
     * @param newCreatingUser String name of the user or the empty string
     */
    public void setCreatingUser(String newCreatingUser) 
    {
        creatingUser = newCreatingUser;
    }
    
    /**
     * Set the number of objects associated with this session.
     * @param newNumberOfAssociatedObjects number of associated objects
     */
    private void setNumberOfAssociatedObjects(int newNumberOfAssociatedObjects) 
    {
        numberOfAssociatedObjects = newNumberOfAssociatedObjects;
    }
    
    /**
     * Set the time when the session object is created.
     * @param newTimeSessionCreated Long time of the session's creation time
     */
    private void setTimeSessionCreated(long newTimeSessionCreated) 
    {
        timeSessionCreated = newTimeSessionCreated;
    }

    /**
     * Set the name of the webapplication.
     * @param newWebApplicationName String name of the web application
     */
    public void setWebApplicationName(String newWebApplicationName) 
    {
        webApplicationName = newWebApplicationName;
    }

    public int getSampleType() 
    {
        return 33;
    }

    /**
     * @see com.rallanix.kwe.workanalysis.Sample#buildSample()
     */
    protected void buildSample() throws IOException 
    {
        // Numeric fields are always written, as zero if never set.
        defineNumericField(4,
                BackgroundThread.getCurrentProcessId());
        defineNumericField(770, timeSessionCreated);
        defineNumericField(773, numberOfAssociatedObjects);
        defineNumericField(775, timeLastAccessed);
        defineNumericField(776, maxInactiveInterval);
        defineNumericField(700, CreatingWorkloadType);

        // String fields are written only when non-null, so an absent value is left out rather than
        // sent empty.
        if (creatingUser != null) 
        {
            defineStringField(771, creatingUser);
        }
        if (creatingIPAddress != null) 
        {
            defineStringField(772, creatingIPAddress);
        }
        if (webApplicationName != null) 
        {
            defineStringField(774, webApplicationName);
        }
        if (SessionId != null) 
        {
            defineStringField(777, SessionId);
        }
        if (workloadMajorName != null) 
        {
            defineStringField(701, workloadMajorName);
        }
        if (workloadMinorName != null) 
        {
            defineStringField(702, workloadMinorName);
        }
    }

    /**
     * Construct a RememberedHttpSession object
     * @param _creatingClass String Creating Class instance
     * @param _creatingMethodName String Creating Method name 
     * @param _creatingUser String Crateing user
     * @param _creatingIPAddress String Creating IP address
     * @param _creatingWebApplicationName String web application name
     * @param _MaxInactiveInterval int maximum inactive interval for the remembered session
     * @param _SessionId Session Id
     * @param _WorkloadMajorName workload major name representing this object
     * @param _WorkloadMinorName workload minor name representing this object 
     * @param _CreatingWorkloadType integer workload type
     */
    public RememberedHttpSession(String _creatingClass,
            String _creatingMethodName, 
            String _creatingUser, 
            String _creatingIPAddress, 
            String _creatingWebApplicationName, 
            int _MaxInactiveInterval,
            String _SessionId,
            String _WorkloadMajorName,
            String _WorkloadMinorName,
            int _CreatingWorkloadType)
    {
        super(0);
        timeSessionCreated = System.currentTimeMillis();
        Collector theCollector=Collector.getCollector();
        // All strings are stored through the Collector's abbreviation. The log line below uses the
        // raw arguments.
        creatingClass = theCollector.getAbbreviation(_creatingClass);
        creatingMethodName = theCollector.getAbbreviation(_creatingMethodName);
        creatingUser = theCollector.getAbbreviation(_creatingUser);
        creatingIPAddress = theCollector.getAbbreviation(_creatingIPAddress);
        webApplicationName = theCollector.getAbbreviation(_creatingWebApplicationName);
        maxInactiveInterval = _MaxInactiveInterval;
        SessionId = theCollector.getAbbreviation(_SessionId);
        workloadMajorName=theCollector.getAbbreviation(_WorkloadMajorName);
        workloadMinorName=theCollector.getAbbreviation(_WorkloadMinorName);
        CreatingWorkloadType = _CreatingWorkloadType;
        
        if (Collector.LoggingEnabled) 
        {
            Collector.writeToLog("New session created by class "+_creatingClass+" and method "+_creatingMethodName+" by user "+_creatingUser+" on IP address "+_creatingIPAddress+" web application "+_creatingWebApplicationName+" max inactive interval "+_MaxInactiveInterval);
        }
        // Creation and last-access times start equal; accessed() moves only the latter.
        timeLastAccessed=timeSessionCreated;
    }
    
    /**
     * Creates an empty session sample.
     */
    public RememberedHttpSession()
    {
        // Leaves every field at its default: times 0 and strings null. buildSample then writes
        // only numeric fields, and toString returns null.
        super(0);
        timeSessionCreated=0;
    }

    public void returnSamples(CollectedDataHandler _Handler, int _IntervalTime,
            Request _Request) throws SampleCollectionInterrupted 
    {
        // The interval time is set before the handler sees the sample, since this same object is
        // what gets handed over.
        setIntervalTime(_IntervalTime);
        _Handler.handleSamples(this);
    }
    
    public String toString()
    {
        // Returns the abbreviated session id, or null for an empty sample.
        return SessionId;
    }
}
