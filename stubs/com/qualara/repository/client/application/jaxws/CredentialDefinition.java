/*
 * Stand-in for the content repository client library (see stubs/ in the README):
 * a credential definition kept by the repository.
 */
package com.qualara.repository.client.application.jaxws;

public class CredentialDefinition {

    private final String definitionName, definitionPath, userName, password;

    CredentialDefinition(String definitionName, String definitionPath, String userName, String password) {
        this.definitionName = definitionName;
        this.definitionPath = definitionPath;
        this.userName = userName;
        this.password = password;
    }

    public String getDefinitionName() {
        return definitionName;
    }

    public String getDefinitionPath() {
        return definitionPath;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
