/*
 * Pairs a repository CredentialDefinition with a domain; the name, path, user and password getters
 * delegate to the definition on each call.
 */
package com.qualara.pesworker;

import com.qualara.repository.client.application.jaxws.CredentialDefinition;

public class PESRepositoryCredential {

    private CredentialDefinition mDefinition;
    
    private String mDomain;
    
    /**
     * Neither argument is checked; a null definition fails only when a delegating getter runs.
     */
    public PESRepositoryCredential(CredentialDefinition definition, String domain){
        mDefinition = definition;
        mDomain = domain;
    }
    
    public String getDefinitionName(){
        return mDefinition.getDefinitionName();
    }
    
    public String getDefinitionPath(){
        return mDefinition.getDefinitionPath();
    }
    
    public String getPassword(){
        return mDefinition.getPassword();
    }
    
    public String getUserName(){
        return mDefinition.getUserName();
    }
    
    public String getDomain(){
        return mDomain;
    }
    
}
