package com.qualara.pesworker;

import com.qualara.java_client.core.comp_util.StatisticsRepositoryFileType;
import com.qualara.pes.util.RepositoryFileType;
import com.qualara.pes.util.SPSSRepositoryFileType;
import com.qualara.repository.client.application.RepositoryServerConnectionFailedException;
import com.qualara.repository.client.application.RepositoryServerDuplicateObjectNameException;
import com.qualara.repository.client.application.RepositoryServerErrorException;
import com.qualara.repository.client.application.RepositoryServerException;
import com.qualara.repository.client.application.RepositoryServerLockException;
import com.qualara.repository.client.application.RepositoryServerResourceAuthorizationException;
import com.qualara.repository.client.application.RepositoryServerResourceNotFoundException;
import com.qualara.repository.client.application.jaxws.DefaultTopic;
import com.qualara.repository.client.application.jaxws.Repository;
import com.qualara.repository.client.application.jaxws.RepositoryConnection;
import com.qualara.repository.client.application.jaxws.RepositoryConnectionDescriptor;
import com.qualara.repository.client.application.jaxws.RepositoryCredentialDefinition;
import com.qualara.repository.client.application.jaxws.RepositoryDomain;
import com.qualara.repository.client.application.jaxws.RepositoryFileObject;
import com.qualara.repository.client.application.jaxws.RepositoryFileVersion;
import com.qualara.repository.client.application.jaxws.RepositoryFolder;
import com.qualara.repository.client.application.jaxws.RepositoryObjectPermissions;
import com.qualara.repository.client.application.jaxws.RepositoryPrincipal;
import com.qualara.repository.client.authorization.jaxws.Authorization;
import com.qualara.repository.schema.jaxb.ExpirationDate;
import com.qualara.repository.schema.jaxb.File;
import com.qualara.repository.schema.jaxb.IdentificationSpecifier;
import com.qualara.repository.schema.jaxb.Identifier;
import com.qualara.repository.schema.jaxb.MimeType;
import com.qualara.repository.schema.jaxb.ResourceSpecifier;
import com.qualara.repository.schema.jaxb.SelectedMetadata;
import com.qualara.repository.schema.jaxb.Title;
import com.qualara.repository.ws.jaxws.ContentRepository;
import com.qualara.repository.ws.jaxws.RepositoryDatabaseException;
import com.qualara.repository.ws.jaxws.RepositoryException;
import com.qualara.repository.ws.jaxws.ResourceAlreadyExistsException;
import com.qualara.repository.ws.jaxws.ResourceAuthorizationException;
import com.qualara.repository.ws.jaxws.ResourceConcurrencyException;
import com.qualara.repository.ws.jaxws.ResourceNotFoundException;
import com.qualara.security.schema.jaxb.ProviderInfo;
import com.qualara.uitools.util.PASWFileUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.activation.MimeTypeParseException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

public class PESWorker implements com.qualara.pesworker.Constants
{

	/**
	 * Sentinel for "no type given". It is returned by DetermineMimeType and tested in storeObject,
	 * so it must differ from every real code, which here run from 0 to 20.
	 */
	private static int UNKNOWN_MIME_TYPE = 99; // fake 
	private static int m_UniqueID = 0; // to indentify a security block in securityMap 
	/**
	 * Maps a block id to its pending security entries, from getNextID until perAttributes consumes
	 * the block.
	 */
	static Map<Integer, List<PES_SPSS_SecurityObject>> 
	securityMap = new HashMap<Integer, List<PES_SPSS_SecurityObject>>();
	
/**
 * getRepositorySSOUsersGroup - A domain aware get of SSO users group 
 */
public static String[] getSSOUsersGroupList (String rootURI, String username)
{
	String[] retstring = null;
	// Need to check for null username???    
       RepositoryConnectionDescriptor desc = 
              new RepositoryConnectionDescriptor (rootURI, "",null, "", "");
   if (Repository.validateDescriptor(desc)) 
   {
		 Authorization auth = new Authorization(desc);
	     try 
	     {
			List<com.qualara.repository.client.authorization.jaxws.RepositoryPrincipal> groups = auth.getSSOUsersGroupList(username);
			  retstring = new String[groups.size()];
			  int i = 0;
			  
			  for (com.qualara.repository.client.authorization.jaxws.RepositoryPrincipal group : groups) {
				retstring[i++] = group.getDisplayName();
			  }
		} catch (Exception e) 
		{
			 //  TODO: I don't know what to do here ???
			e.printStackTrace();
		}
   }
   else  
   {
   // Assume that a bad connection should be the root URI
	   retstring = new String[1];
	   // An invalid descriptor yields one empty group name. A failed lookup leaves null, so
	   // callers must handle both.
	   retstring[0] = "";
   }	
    
	return retstring; 
    
}
    

/**
 * perDefineSecurityObject
 */
public static int perDefineSecurityObject(int secID,
  						String           secNameID,
  						boolean          secR,
  						boolean          secW,
  						boolean          secDel,
  						boolean          secModPerm,
  						boolean          secOwner)

{
	// set the class loader context for this thread
	setClassLoaderContext();
	PESLogger.fine("PESWorker", "perDefineSecurityObject", "Start define security Object");
	int virtualID;
	// A negative secID starts a new block and returns its id. Later calls pass that id to add more
	// entries. -1 means the id is unknown and -2 means it has no list.
	if (secID < 0)
		virtualID = getNextID();
	else
		virtualID = secID;


	  // get the list of security object
	if (securityMap.containsKey(virtualID))
	{
		  List<PES_SPSS_SecurityObject> sa = securityMap.get(virtualID);
		  if (sa == null)
              virtualID = -2;
		  else	  
		  {
			  sa.add(new PES_SPSS_SecurityObject (secNameID,
	    		      secR, secW, secDel, secModPerm, secOwner));
		  
		  }
	  }   
	else
	     virtualID = -1;
    
	return virtualID;
}




/**
 * perAttributes
 */
public static boolean perAttributes(
							Repository          repo,
							String          strResourceName,
							String          strCategory,
                       	    String          strDescription,
					        String          strKeyword,
					        String          strAuthor,
					        String []       strLabels,
					        int             iExpirationDays,
					        String          strTopics,
					        int             secID) {

	// set the class loader context for this thread
	setClassLoaderContext();
	PESLogger.fine("PESWorker", "perAttributes", "Start assigning attributes");
	repo.refresh(); // hmmm ???
	int iSuccess = 0;
	
	try    
	{
		String uriString = toValidURIStr(strResourceName);
		URI resourceURI = new URI(uriString);
		RepositoryFileVersion fileVersion = repo.getFileVersion(resourceURI);
		RepositoryFileObject fileObject = fileVersion.getFileObject();
		// now start populating the metadata: description, keyword, etc.
		if (strDescription != null && strDescription.length() > 0)
		{
				fileObject.setDescription(strDescription);
		}
		
		if (strKeyword != null && strKeyword.length() > 0)
		{
			// split takes a regex, so KEYWORD_DELIMITER is read as one. Each keyword is trimmed.
			String [] keywords = strKeyword.split(KEYWORD_DELIMITER);
			List<String> keywordList = new ArrayList<String>();
  		    for (String tmp: keywords)
			keywordList.add (tmp.trim());
				fileObject.setKeywords(keywordList);
		}
		
		if (strAuthor != null && strAuthor.length() > 0)
		{
				fileObject.setAuthor(strAuthor);
		}

   		// now let's set Lables
		if (strLabels.length > 0)
		{
			    fileVersion.setLabels(strLabels);
		}               
		
		
   		// now let's set expiration on the matching version
		if (iExpirationDays >= 0)
		{
			IdentificationSpecifier idSpec = Repository.getIdentificationSpecifier(resourceURI);
	        String versionMarker = fileVersion.getVersion();
	          
			ResourceSpecifier rsSpec = null;

			try {
				ContentRepository wsRepo = repo.getContentRepository(); 
	            List<ResourceSpecifier> vl = wsRepo.getAllVersions(idSpec);
	            for (Iterator iter=vl.iterator(); iter.hasNext();) 
	            {
	                rsSpec = (ResourceSpecifier)iter.next();
	                // Pick the version entry whose marker equals this file version's marker.
	                // rsSpec stays null when none matches, and the expiration is then not set.
	                if (versionMarker.compareTo(rsSpec.getResource().getVersion().getMarker())  == 0 )
	                	break;
	                else
	                	rsSpec = null;
	            }
	            if (rsSpec != null)
	            {  		                	
	            	File resource = rsSpec.getResource();
	            	// 0 days means an empty expiration date
	            	if (iExpirationDays == 0)
	            	{
		    			ExpirationDate ed = new ExpirationDate();
	            		resource.setExpirationDate(ed);
	            	}
	            	else
	            	{
	                	long cur = new Date().getTime();
	                	
		    			ExpirationDate ed = new ExpirationDate();
		    			GregorianCalendar gc = new GregorianCalendar();
		    			// The 1000L makes the product long. For 30 days that is 2,592,000,000 ms,
		    			// more than int's 2,147,483,647.
		    			gc.setTime(new Date(cur + iExpirationDays*1000L*60*60*24)); // adding days
		    			ed.setValue(DatatypeFactory.newInstance().newXMLGregorianCalendar(gc));

	                	resource.setExpirationDate(ed);
	            	}
	            	
	            	wsRepo.updateResource(idSpec,  rsSpec);
	            }
	  
			} catch (MalformedURLException e) {  
				// expiration errors are ignored
			} catch (ResourceAlreadyExistsException e) {
			} catch (RepositoryException e) {
			} catch (ResourceNotFoundException e) {
			} catch (ResourceConcurrencyException e) {
			} catch (ResourceAuthorizationException e) {
			} catch (RepositoryDatabaseException e) {
			} catch (DatatypeConfigurationException e) {
			}
 		                
        }
		
		if (strTopics != null && strTopics.length() > 0)
		{
			// first I need to get rid off all / in the beginning of the string
			// also - in the end                
			String [] topics = strTopics.split(";");
			List<String> topicNames = new ArrayList<String>();
  		    for (String tmp: topics)
  		    {
  		    	String tmp1 = tmp.trim();
  				int ii = 0;
  				// Strip leading and trailing slashes. For example "//a/b/" becomes "a/b", and "/"
  				// or "///" become empty and are skipped.
  				while ( (ii < tmp1.length()) && (tmp1.charAt(ii) == '/'))
  					ii++;
  				int jj = tmp1.length() - 1;
  				while ( jj > 0 && tmp1.charAt(jj) == '/')
  					jj--;
  				
  				if (jj >= ii)
  					tmp1 = tmp1.substring(ii, jj + 1);
  				else
  					tmp1 = "";
  				
  				if (tmp1.length() > 0)
  					topicNames.add(tmp1);				
  		    		
  		    }
    
  				            
  	        
  		    if (topicNames.size() > 0)
  		    {
	  	        List<DefaultTopic> allTopics = repo.getAllTopics();
  		    	List<DefaultTopic> requestedTopics = new ArrayList<DefaultTopic> ();
  		    	for (Iterator iter = allTopics.iterator(); iter.hasNext();)
  		    	{
  		    		DefaultTopic topic = (DefaultTopic) iter.next();
  		    		// I need to get rid of the first / as I only have topic paths w/o / at the beginning
  		    		String str = topic.getFullPathName().trim();
  		    		// Topic paths get the same slash stripping as the requested names so that both
  		    		// sides compare in the same form.
  		    		int ii = 0;
  					while ( (ii < str.length()) && (str.charAt(ii) == '/'))
  						ii++;
  					int jj = str.length() - 1;
  					while ( jj > 0 && str.charAt(jj) == '/')
  						jj--;
  					
  					if (jj >= ii)
  						str = str.substring(ii, jj + 1);
  					else
  						str = "";
    		    	
  					if (str.length() > 0)
  					{
  						int indx;
  						// Names are matched ignoring case. A matched name is removed so that each
  						// requested name binds to at most one repository topic. Names never
  						// matched are dropped silently.
  						for (indx = 0; indx < topicNames.size(); indx++ )
  						{
  							if (str.equalsIgnoreCase(topicNames.get(indx)))
  				    		{
  				    			// found a valid topic
  								requestedTopics.add(topic);
  								break;				
  				    		}
  						}	
  						if (indx < topicNames.size())
  							topicNames.remove(indx);
  					}	
  		    	}
  		    	// some requested topics were not found
  		    	if (topicNames.size() > 0)
  		    	{
  		    	}
  		    	if (requestedTopics.size() > 0)
  		    	{
  		    		int iTopicResult = 0;
  		    		try
  		    		{
  		    		fileObject.setTopics(requestedTopics);
  		    		}
  					catch (RepositoryServerConnectionFailedException e) {
	    				iTopicResult = 11;
	    			} catch (RepositoryServerResourceNotFoundException e) {
	    				iTopicResult = 12;
	    			} catch (RepositoryServerResourceAuthorizationException e) {
	    				iTopicResult = 13; 
	    			} catch (RepositoryServerErrorException e) {
	    				iTopicResult = 14;
	    			}
  					
	    			if (iTopicResult == topics.length)
					{
						iTopicResult++;
					}
  		    	}
  		    }
					            
		}
		
		if (secID >= 0)
		{
			// let's now review and process security object 
    		if (securityMap.containsKey(secID))
    		{
    			List<PES_SPSS_SecurityObject> sa = securityMap.get(secID);
    			if (sa != null)
    			{
    				// find the owner in the list
    	    		int i;
    				
    			    RepositoryPrincipal owner = null;
    				// Only the first owner entry whose name resolves to exactly one principal
    				// becomes the owner. With no such entry, owner stays null and null is passed
    				// to setOwner.
    				for (i = 0; i < sa.size(); i++)
 					{
 						PES_SPSS_SecurityObject sec = sa.get(i);
 				            
 				        // need to extract the owner from the list
 				        if (sec.getOwner())
 						{
 							List<RepositoryPrincipal> keepList = repo.getUsersAndGroups(sec.getNameID(), true, false);
 							if (keepList.size() == 1){
 								owner = keepList.get(0);//this is the owner. 
 								break;
 							}
 						}
 					}
 				  
 				   // clear the existing principals
 				   RepositoryObjectPermissions permissions = fileObject.getObjectPermissions();
 			       // removePrincipal returns the permissions object to keep using, so permissions
 			       // is reassigned and the iterator is taken again from it after every removal.
 			       // The loop ends once no principal is left.
 			       Iterator iter = permissions.principalIterator();
 		   		   while (iter.hasNext())
 		   		   {
 		            	RepositoryPrincipal principal = (RepositoryPrincipal) iter.next();
 		            	permissions = permissions.removePrincipal(principal);
 		            	iter = permissions.principalIterator();
 		            	
 		           }
 			       
 			       permissions.setOwner(owner);
 				
    			for (i = 0; i < sa.size(); i++) 
				{
					PES_SPSS_SecurityObject sec = sa.get(i);
			            
			        // add the principals that are not the owner
			        if (!sec.getOwner())
					{
						String id = sec.getNameID();
						List<RepositoryPrincipal> keepList = repo.getUsersAndGroups(id, true, true);
						
						if (keepList.size() > 0)
						{
						int j;
							 // Only a principal whose display name equals the requested id,
							 // ignoring case, gets rights, and the first such match wins. Ids with
							 // no exact match are left out.
							 for (j = 0; j < keepList.size(); j++)
							 {
								 RepositoryPrincipal principal = keepList.get(j);
				                   int compInt = id.compareToIgnoreCase(principal.getDisplayName());  
				                   if (compInt == 0)
				                   {
		                  	           permissions = permissions.addPrincipal(principal,
		                  	        		sec.getRead(), sec.getWrite(), sec.getDelete(), sec.getModifyPermissions());
				                       break;
				                   }	                 	  
							 }
						}	
					}
				}
    			
				
            	fileObject.setObjectPermissions(permissions);	
    		  }	
    			 // release this security object from the map
    		    securityMap.remove(secID);
    		}	   
		}

	}	
	catch (URISyntaxException e) { 
		iSuccess = 1;
	} catch (RepositoryServerErrorException e) {
		iSuccess = 2;
	} catch (RepositoryServerResourceAuthorizationException e) {
		iSuccess = 3;
	} catch (RepositoryServerResourceNotFoundException e) {
		iSuccess = 4;
	} catch (RepositoryServerConnectionFailedException e) {
		iSuccess = 5; 
	} catch (RepositoryServerDuplicateObjectNameException e) {
		iSuccess = 4;  // not precisely correct - have to change to throw 
	}
	
	
   // Only failures listed in the outer catch give false. Expiration and topic errors do not change
   // the result.
   if (iSuccess == 0)
    return true;
   else
    return false;
  
}

/**
 * perLockPesFile -lock or unlock a PES file
 */
public static boolean perLockPesFile(Repository repo, boolean lockFile,String fileAndPath) 
{
	// set the class loader context for this thread
	setClassLoaderContext();
	PESLogger.fine("PESWorker", "perLockPesFile", "Start locking file");
	RepositoryFileVersion  fileVersion = null;
	RepositoryFileObject fileObject = null;
	repo.refresh();
    int iSuccess = 0;
	try
	{
	    String uriString = toValidURIStr(fileAndPath);
	    URI resourceURI = new URI(uriString);
	    fileVersion = repo.getFileVersion(resourceURI);
	    fileObject = fileVersion.getFileObject();
		
		if (lockFile)
		{
            //lock the file
			fileObject.lockObject();
			PESLogger.fine("PESWorker", "perLockPesFile", "file locked: " + fileAndPath);

		}
		else
		{
            //unlock the file
			fileObject.unlockObject();
			PESLogger.fine("PESWorker", "perLockPesFile", "file unlocked: " + fileAndPath);

		}
	}	
    catch (URISyntaxException e) {
    	iSuccess = 1;}
    catch (RepositoryServerErrorException e) {
    	iSuccess = 2;}
    catch (RepositoryServerResourceAuthorizationException e) {
    	iSuccess = 3;}
    catch (RepositoryServerResourceNotFoundException e) {
    	iSuccess = 4;}
    catch (RepositoryServerConnectionFailedException e) {
    	iSuccess = 5; }
	catch (RepositoryServerLockException e) {
		iSuccess = 6;}

	
	if (iSuccess == 0)
		 return true;
	   else
		 return false;
}


/**
 * connectTo
 */
public  static Repository connectTo(String host,
						int port, 
						String user, 
						String Domain, 
						String Password,
						boolean useSecureSocketLayer,
						String rootPath)
						throws RepositoryServerConnectionFailedException  
{
	
	// set the class loader context for this thread
	setClassLoaderContext();
	 
	Repository repo = null;
     
	String scheme = useSecureSocketLayer?"https://" : "http://";
	StringBuffer sb = new StringBuffer(scheme);
	// create URL path
	sb.append(host).append(':').append(port).append(rootPath);
	String rootURI = sb.toString();
        
	RepositoryConnectionDescriptor desc;
	// Domain must not be null. Only "Native", in any case, takes the native path.
	if (!Domain.equalsIgnoreCase("Native"))
		// Assume that if user contains / then the domain name already in the user string.
		// But if the domain name set explicitly, I assume it is the user
	{
		//not neative - try domain specific first
		desc = new RepositoryConnectionDescriptor (rootURI, user, "", Password);
		ProviderInfo pi = desc.getProviderInfoById(Domain);
		// The provider is looked up by Domain as an id. The descriptor is rebuilt with the
		// provider's domain and key when the user has no "/" or does not start with
		// "<providerDomain>/". So "user1" is rebuilt, while "CORP/user1" under provider domain
		// CORP keeps the first descriptor.
		if (pi != null && (( user.contains("/") == false) || 
				((pi.getProviderDomain() != null) && (pi.getProviderDomain().length() > 0) && (user.startsWith(pi.getProviderDomain() + "/") == false))))
		{
			// the user does not contain the token / or does not start with the provider domain,
			// so the domain has to be resolved from the provider info
			Domain = pi.getProviderDomain();
			String key = pi.getProviderKey();
			desc = new RepositoryConnectionDescriptor (rootURI, user, Domain, Password,key);
		}
	}
	else
	{
		desc = new RepositoryConnectionDescriptor (rootURI, user, "", Password, Domain);

	}
    // TODO: fine tune hanging connections to repository
	boolean rc;

     // Validate differently when no user is given
    if ((user != null) && (user.length() > 0))
    {
    	 rc = RepositoryConnection.isValidDescriptor(desc);
    }
    else
    {
    	 rc = Repository.validateDescriptor(desc);
    }
	
    if (rc == true)
    	repo = new Repository(desc);
    
    return repo;
}


public  static Repository connectTo(String host,
		int port, 
		String user, 
		String Domain, 
		String Password,
		boolean useSecureSocketLayer,
		byte[] ssoData,
		String rootPath)
		throws RepositoryServerConnectionFailedException  
{
	// Without SSO data this is the same as the password-based connectTo.
	if ((ssoData == null) || (ssoData.length == 0))
		return connectTo(host, port, user, Domain, Password, useSecureSocketLayer, rootPath);
    
	
	// Domain has the form key or key/domain
	setClassLoaderContext();
	
	Repository repo = null;
	String domain = null;
	String key = null;
    String [] domains = null;
            
    if (Domain != null && Domain.length() > 0)
    {
    	domains = Domain.split("/");
    	switch (domains.length)
    	{
    	// Case 2 falls through into case 1 so that "key/domain" sets both parts. For example
    	// "prov/CORP" gives key "prov" and domain "CORP", and "prov" gives key "prov" with domain
    	// null. Three or more parts leave both null.
    	case 2:{
    		domain = domains[1];
    	}
    	case 1:
    	{
			key = domains[0];
			break;
    	}
    	default:
    		break;
    	}
    }

	String scheme = useSecureSocketLayer?"https://" : "http://";
	StringBuffer sb = new StringBuffer(scheme);
	// create URL path
	sb.append(host).append(':').append(port).append(rootPath);
	String rootURI = sb.toString();
        
   	RepositoryConnectionDescriptor desc = null;
	// The SSO token is used only when no user name is given. Otherwise the user, password, domain
	// and key from Domain are used.
	if (ssoData != null && ssoData.length > 0 && (user == null || user.length() == 0))
	{
		boolean isNative = false;
		desc = new RepositoryConnectionDescriptor(rootURI, null, isNative);
		desc.setSsoToken(ssoData);
	}
	else     // Need to handle difference in Native and domains here
    	desc = new RepositoryConnectionDescriptor (rootURI, user, domain, Password, key);

	if (Repository.validateDescriptor(desc))
		repo = new Repository(desc);
        
     return repo;
 
}

/**
 * retrieveObjectAsFilePath
 */
public static 	String retrieveObjectAsFilePath(Repository repo,
										   String          strFullPath,
					                       String          strFilePath)
throws URISyntaxException,
   RepositoryServerConnectionFailedException,
   RepositoryServerResourceNotFoundException,
   RepositoryServerErrorException,
   RepositoryServerResourceAuthorizationException,
   IOException {
	
	// set the class loader context for this thread
	setClassLoaderContext();
	PESLogger.fine("PESWorker", "retrieveObjectAsFilePath", "Starting actual retrieval of an object as full path name");
	String retName = null;

	repo.refresh();
	String uriString = toValidURIStr(strFullPath);
	URI resourceURI = new URI(uriString);
	PESLogger.info("PESWorker", "retrieveObjectAsFilePath", 
		                            "URI to retrieve:" + uriString);
	// since I also have the extension, maybe I need to verify it is the same as the retrieved extension ???
	java.io.File localFile = PASWFileUtil.createTempFile("pes", "", new java.io.File(strFilePath));
   
	   
	if (localFile != null)
	{
    	// get the file from the repo and copy it to the temp directory.
		// only request the attributes that are needed
		SelectedMetadata selectedMetadata = new SelectedMetadata();
		// Only mime type and title are requested, the two values read below.
		selectedMetadata.getMetadataBase().add(new MimeType());
		selectedMetadata.getMetadataBase().add(new Title());
		// Let's make sure there at least one selected attribute.
		selectedMetadata.setDummy("");
		
		File resource = null;
		try {
			resource = repo.getContentAsFile(resourceURI, selectedMetadata, localFile);
		} catch (Exception e) {
			// resource stays null and null is returned
		} 
		
		 
		// let's see if I can get mime type & extension
		
		if (resource != null)
		{

			 String fileTitle = resource.getTitle().getValue();
			 // fileTitle may contain chars that are illegal in Windows files!!!

			String extension = "";
			String mimeType = "";
			
			MimeType thisMimeType = resource.getMimeType();
			if (thisMimeType != null)
				mimeType = thisMimeType.getValue();
			// Everything from the last ';' on is dropped, so a type with one parameter such as the
			// codepage added by formFullMimeTypeString reduces to its base type.
			int loc = mimeType.lastIndexOf(';');
		    if (loc > -1)
		    	      mimeType = mimeType.substring(0, loc);
			  
		    // use mimetype to get extension
		    RepositoryFileType fileType = StatisticsRepositoryFileType.getRepositoryFileType(mimeType);
		    extension = fileType.getExtension();
			   
			   // need to truncate fileTitle if it has extension and it is as above
			   int indx = fileTitle.lastIndexOf('.');
			   // The compared suffix includes the dot, so the title's extension is stripped only
			   // if getExtension returns it with its leading dot.
			   if (indx > -1)
			   {
				   // has extension
				   if (fileTitle.substring(indx).equalsIgnoreCase(extension)) 
					   fileTitle = fileTitle.substring(0, indx);
			   }
		   
     	 
			   // The title becomes a single local name component. Slashes become '_' and quotes
			   // become "%22".
			   java.io.File fDestName = createUniqueFile(toLocalFileName(fileTitle).replaceAll("\"","%22"),
				   	   						   extension, strFilePath);

		   localFile.renameTo(fDestName);
		   // The returned path is the renamed destination. It is null when the download gave no
		   // resource.
		   retName = fDestName.getAbsolutePath();
		}
	}	
	
	return retName;

}

/**
 * validatePESURI
 */
public static PES_URI_Descriptor validatePESURI(Repository repo,
		                      	String strFileName)
    	throws URISyntaxException {
	// set the class loader context for this thread
	setClassLoaderContext();
	PESLogger.fine("PESWorker", "validatePESURI", "Validating PES URI");
	   
	   repo.refresh();
	   
	   String uriString = toValidURIStr(strFileName);
	   URI resourceURI = new URI(uriString);
	   PESLogger.info("PESWorker", "validatePESURI", 
		                           "URI to validate:" + uriString);

	   PES_URI_Descriptor pathDescriptor = new PES_URI_Descriptor();
	   RepositoryFileObject resNode = null;
	   RepositoryFolder dirNode = null;
	   try {
		resNode = repo.getFileObject(resourceURI);
	} catch (Throwable e) {
		resNode = null;
	}
	   if (resNode != null)
	   {
		   pathDescriptor.isFile(true);
		   pathDescriptor.isDir(false);
		   pathDescriptor.isWritableDir(false);	   
	   }
	   else
	   {
		   IdentificationSpecifier isSpec = Repository.getIdentificationSpecifier(resourceURI);
		   Identifier id = isSpec.getIdentifier();
		   try {
			dirNode = repo.getFolder(id.getValue());
		} catch (Throwable e) {
			dirNode = null;
		}
		   if (dirNode != null)
		   {
			   pathDescriptor.isFile(false);
			   pathDescriptor.isDir(true);
			   pathDescriptor.isWritableDir(true);
			   
			   // TODO: I don't know actually if it is writable???
		   }
		   else
		   {
			   pathDescriptor.isFile(false);
			   pathDescriptor.isDir(false);
			   pathDescriptor.isWritableDir(false);				   
			   
		   }
		   // TODO: If not a file, and not valid, access rights ???
	   }
		    
   
	return pathDescriptor;
}

/**
 * DetermineMimeType - map a file extension to a file type code
 */
public static int DetermineMimeType(String strExtension)
{
	int iType = UNKNOWN_MIME_TYPE;
	// The extension is expected without the dot and compared ignoring case. Null, empty or
	// one-character extensions give UNKNOWN_MIME_TYPE.
	if (strExtension != null && strExtension.length() > 1)
	{
		String ext = strExtension.toUpperCase();
		if (ext.equals("SPS"))
			iType = 0;
		else if (ext.equals("SPV"))
			iType = 18;
		else if (ext.equals("SAV"))
			iType = 3;
		else if (ext.equals("SPW"))
			iType = 9;
		else if (ext.equals("CSPLAN"))
			iType = 4;
		else if (ext.equals("CSAPLAN"))
			iType = 5;
		else if (ext.equals("XML"))
			iType = 6;
		else if (ext.equals("SGT"))
			iType = 7;
		else if (ext.equals("SBS"))
			iType = 11;
		else if (ext.equals("WWD"))
			iType = 12;
		else if (ext.equals("SPD"))
			iType = 13;
		else if (ext.equals("SGT"))
			iType = 7;
		else if (ext.equals("SPJ"))
			iType = 14;
		else if (ext.equals("SPE"))
			iType = 15;
		else if (ext.equals("ZIP"))
			iType = 16;
		else if (ext.equals("PY"))
			iType = 10;
		else if (ext.equals("SMZ"))
			iType = 17;
		else if (ext.equals("SPLAN"))
			iType = 19;
		else if (ext.equals("ZSAV"))
			iType = 20;
	}
	return iType;
}

/**
 * storeObject
 */
public static void storeObject(
		     Repository             repository,
		     String                 strFilePathName,
		     int                    iType,
             String                 strResourceName,
		     String                 strCodePage)
    	throws URISyntaxException,
    	RepositoryServerConnectionFailedException,
    	RepositoryServerResourceNotFoundException,
    	RepositoryServerResourceAuthorizationException,
    	RepositoryServerErrorException,
        RepositoryServerDuplicateObjectNameException,
        MimeTypeParseException,
        IOException
    
{

	// set the class loader context for this thread
	setClassLoaderContext();
	
	   // With no type given, the code is taken from the text after the last '.'. A path without a
	   // dot keeps UNKNOWN_MIME_TYPE.
	   if (iType == UNKNOWN_MIME_TYPE)
	   {
		   // Don't have mime type provided (Java) - lets see if I can compute appropriate value.
		   // I have to deal w/ Statistics only
		   if (strFilePathName.contains(".")) 
		   {
			   String ext = strFilePathName.substring(strFilePathName.lastIndexOf('.') + 1);
			   iType = DetermineMimeType(ext);
		   }
		 

	   }
	   else
	   {
		   // Type 3 given for a ".zsav" path is switched to 20 so the stored mime type matches the
		   // compressed form.
		   if (iType == 3)
		   {
			   String ext = strFilePathName.substring(strFilePathName.lastIndexOf('.') + 1);
			   if (ext.toUpperCase().equals("ZSAV"))
				   iType = 20;   // File extension ZSAV	   
		   }

	   }
	   
		PESLogger.fine("PESWorker", "storeObject", "Starting actual storage of an object by passing URI");
		SPSSURIParser spssURIParser = new SPSSURIParser(strResourceName);
		String folder = spssURIParser.getFolderPath();
  
		RepositoryFolder parent = null;
		// get the URI, need to check if the file already exist
		String name = spssURIParser.getResourceName();

		try
		{
			parent = repository.getFolder(folder);
		} 
		catch (RepositoryServerResourceNotFoundException e) {
			// the folder does not exist yet - create it
			parent = repository.createFolder(folder, parent);
		} 
		
		RepositoryFileObject oldObject = null;
		try {
			// Any lookup failure, not only not-found, leaves oldObject null, and a new local
			// object is created.
			oldObject = repository.getChildResource(parent, name);
		} catch (RepositoryServerResourceNotFoundException e) {
			// It is ok - we didn't find the resource
		} catch (RepositoryServerException e) {
			// Some other error
		}
		
		// A new object takes the connection's user name, the parsed description and keywords, no
		// labels, and the folder's permissions.
		if (oldObject == null) {
 		
			// Remaining non-Java - determine based on iType and codePage string
			// separate values with semicolon
			String mimeType = formFullMimeTypeString(iType, strCodePage);
		    String description = spssURIParser.getDescription();
		    if (description == null)
		       description = "";
		    oldObject = repository.createLocalFileObject(parent, 
		    		                                         name,
		    		                                         mimeType,
		                                                		 repository.getRepositoryConnectionDescriptor().getUserName(),
	                                                		 description,
	                                                		 spssURIParser.getKeywordsAsVector(),
	                                                		 Collections.EMPTY_LIST,
	                                                		 parent.getObjectPermissions());	  
		}
		
		createRepositoryFileObject(strFilePathName, repository, oldObject, spssURIParser);
}

/**
 * setClassLoaderContext
 * 
 * Setup context for multi-threading.    
 */
private static void setClassLoaderContext() {
	// Each public entry calls this first. Threads that have no context class loader get the system
	// loader, and an existing one is kept.
	if (Thread.currentThread().getContextClassLoader() == null) {
		Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
	}
}

/**
 * toLocalFileName - turn a resource title into a single local file name component
 */
private static String toLocalFileName(String title)
{
	// "." and ".." become "_" and "__" so the title cannot name the current or parent directory.
	String name = title.replace('/', '_').replace('\\', '_');
	if (name.equals(".") || name.equals(".."))
		name = name.replace('.', '_');
	return name;
}

/**
 * createUniqueFile - find a file name in the path that is not taken yet
 */
private static java.io.File createUniqueFile(
		 String                 strName,
		 String                 strExtension,
		 String                 strFilePath)
throws RepositoryServerConnectionFailedException,
RepositoryServerResourceNotFoundException,
RepositoryServerResourceAuthorizationException,
RepositoryServerErrorException
{
	final int MAX_TRIES = 100;
    java.io.File fDestName;
   	   
	// strFilePath is concatenated as is, so it must end with a separator. Candidates are name,
	// then name_0 up to name_99.
	String s = strFilePath + strName + strExtension;
	fDestName = new java.io.File(s);
		
	if (fDestName.exists())
	{
		// append a numeric suffix until the name is free
		String newName = "";
			
	    // If all 100 suffixed names exist, the loop ends with name_99 all the same.
	    for (int i = 0; i < MAX_TRIES; i++)
	    {
	    	 newName = strName + "" + '_' + i;
	    	 s = strFilePath + newName + strExtension;
	    	 fDestName = new java.io.File(s);
	        
	        if (! fDestName.exists())
	             break;
	    }
	}
	
	PESLogger.info("PESWorker", "createUniqueFile", 
			"The final unique file full path retrieved:" + fDestName.getAbsolutePath());
	return fDestName;	
}   

/**
 * createRepositoryFileObject
 */
private static RepositoryFileObject createRepositoryFileObject(
				String 					strFilePathName,
				 Repository             repository,
				 RepositoryFileObject   oldObject,
				 SPSSURIParser spssURIParser)
throws RepositoryServerConnectionFailedException,
   RepositoryServerDuplicateObjectNameException,
   RepositoryServerResourceNotFoundException,
   RepositoryServerErrorException,
   RepositoryServerResourceAuthorizationException,
   IOException
{
	
	RepositoryFileObject newObject = null;
	java.io.File fileContent = new java.io.File(strFilePathName);
	       
	String label = spssURIParser.getLabel();
	if (label == null)
		label = "";  // can label be null?
	       
    // now check if the Existing resource is already remote (PES opend file OR local file (Java open ...)
	if (oldObject.isLocal()) {
		newObject = repository.createFileObject(oldObject, fileContent, label);
	}
	else 
	{
		// add a new version to the existing object
		newObject = oldObject.createNewVersion(label, fileContent).getFileObject();
		// On a new version, description and keywords from the URI are applied only where the
		// object has none, so existing metadata is kept.
		if( newObject.getDescription() == null ) {
			newObject.setDescription( spssURIParser.getDescription() );
		}
		if( newObject.getKeywords().isEmpty() ) {
			newObject.setKeywords( spssURIParser.getKeywordsAsVector() );
		}
	}
	return newObject;
}

/**
 * getExtension
 */
public static String getExtension(RepositoryFileObject fileObject) 
	throws RepositoryServerConnectionFailedException, 
	RepositoryServerResourceNotFoundException,
	RepositoryServerResourceAuthorizationException, 
	RepositoryServerErrorException
{
	String ext = "";
	// An unknown base mime type gives an empty extension.
	RepositoryFileType fileType = SPSSRepositoryFileType.getRepositoryFileType(fileObject.getBaseMimeType());
	   
	if (fileType != null)
	   ext = fileType.getExtension();
	   
	return ext;
}  

/**
 * formFullMimeTypeString - mime type with the codepage parameter appended
 */
static public String formFullMimeTypeString(int iType, String codepage)
{ 	
// for the time being treat all as Statistics only   
	RepositoryFileType fileType =  
	    StatisticsRepositoryFileType.matchRepositoryFileType(iType);
	 	
	StringBuilder sb = new StringBuilder();   
	// The result has the form "<mime>;<CODE_PAGE_KEY>=<codepage>". Everything after the base type
	// is the codepage parameter.
	sb.append(fileType.getMimeType()).append(";").append(CODE_PAGE_KEY).append("=").append(codepage);
	   
	return sb.toString();
	   
}
	/**
	   * Getting of defined credentials for the repository connection. 
	   *
	   * @return List of the defined credential information as <code>PESRepositoryCredential</code> objects
	   **/
	  static public List<PESRepositoryCredential> getCredentialDefinitions(Repository repo) 
	  {
		  List<PESRepositoryCredential> result = new LinkedList<PESRepositoryCredential>();
		  if ( repo != null )
		  {
			  try
			  {
				  // Native definitions get an empty domain name and domain definitions get their
				  // domain's name. On an error the entries gathered so far are returned.
				  List<RepositoryCredentialDefinition> defs = repo.getCredentialDefinitions();
				  for (RepositoryCredentialDefinition def : defs)
				  {
					  // these are native providers
				      result.add( new PESRepositoryCredential( def.getCredentialDefinition(), "" ) );
				  }
				  List<RepositoryDomain> domains = repo.getDomains();
				  for (RepositoryDomain domain : domains) 
				  {
					  defs = domain.getCredentialDefinitions();
					  for (RepositoryCredentialDefinition def : defs)
					  {
						  result.add( new PESRepositoryCredential( def.getCredentialDefinition(), domain.getName() ) );
					  }
				  }
			  }
			  catch (RepositoryServerErrorException e)
			  {
				  e.printStackTrace();
			  }
			  catch (RepositoryServerConnectionFailedException e)
			  {
				  e.printStackTrace();
			  }
		  }
	    return result;
	  }
	  /**
	   * I had to manually encode to get around some issues in Java URI
	   * @param originalURIStr
	   * @return the encoded URI string
	   */
	  private static String toValidURIStr(String originalURIStr)
	  {
		  // replaceAll takes a regex. Space and quote have no special meaning in it, so they are
		  // replaced literally.
		  String converted = originalURIStr.replaceAll(" ", "%20");
		  converted = converted.replaceAll("\"", "%22");
		  converted = SPSSURIParser.replaceSpecialCharacters( converted, "#", "%23");
		  // Only the first occurrence is changed, and only for an upper-case marker. Likewise only
		  // the first "//" is collapsed, so "a//b//c" becomes "a/b//c".
		  converted = converted.replaceFirst("#L.", "#l.");
		  converted = converted.replaceFirst("//", "/");
		  converted = converted.replaceFirst("#M.", "#m.");

		  return converted;
	  }
      
	  /**
	   * Security related functions 
	   * 
	   */
	static private int getNextID()
	{
		int retVal = m_UniqueID;
		m_UniqueID++;
	        
		// now let's create an empty map for a give ID
		
		List<PES_SPSS_SecurityObject> sa = new ArrayList<PES_SPSS_SecurityObject>();
		// The empty list is registered at once so that perDefineSecurityObject finds the new id in
		// securityMap.
		securityMap.put(retVal, sa);

		
		return retVal;
	}
	
	// defined PES_URI_Descriptor TODO: refactor
    public static class PES_URI_Descriptor 
    {
    	private boolean m_isFile = false;
    	private boolean  m_isDir = false;
    	private boolean  m_isWritableDir = false;
    	PES_URI_Descriptor()
    	{
    		m_isFile = false;
    		m_isDir = false;
    		m_isWritableDir = false;
    	}
    	public boolean isFile(){
    		return m_isFile;
    	}
    	
    	public boolean isDir(){
    		return m_isDir;
    	}
    	
    	public boolean isWritableDir(){
    		return m_isWritableDir;
    	}
    	public void isFile(boolean fl){
    		m_isFile = fl;
    	}
    	
    	public void isDir(boolean fl){
    		m_isDir = fl;
    	}
    	
    	public void isWritableDir(boolean fl){
    		m_isWritableDir= fl;
    	}

    	
    }
	
	/**
	 * One entry of a security block. Owner entries only choose the owner, and their rights flags
	 * are not applied.
	 */
	public  static class PES_SPSS_SecurityObject {
        // class to mimic security object in PES.dll
		// TODO: refactor
		private String m_NameID;
		private boolean   m_Read = false;
		private boolean   m_Write = false;
		private boolean   m_Delete = false;
		private boolean   m_ModifyPermissions = false;
		private boolean    m_Owner = false;

	    PES_SPSS_SecurityObject(
    		String            f_NameID,
    		boolean           f_Read,
    		boolean           f_Write,
    		boolean           f_Delete,
    		boolean           f_ModifyPermissions,
    		boolean           f_Owner){

	    	m_NameID = f_NameID;
	    	m_Read = f_Read;
	    	m_Write = f_Write;
	    	m_Delete = f_Delete;
	    	m_ModifyPermissions = f_ModifyPermissions;
	    	m_Owner = f_Owner;
	    	
	    }
	    
	    public String getNameID(){
	    	return m_NameID;
	    }
	    public boolean getRead() {
	    	return m_Read;
	    }
		public boolean getWrite() {
	    	return m_Write;
	    }
		public boolean getDelete() {
	    	return m_Delete;
	    }
		public boolean getModifyPermissions(){
	    	return m_ModifyPermissions;
	    }
		public boolean getOwner() {
	    	return m_Owner;
	    }
	}

}
