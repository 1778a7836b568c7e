/*
 * Stand-in for the content repository's web service port (see stubs/ in the README).
 * Repository.getContentRepository() gives its implementation over the in-process store.
 */
package com.qualara.repository.ws.jaxws;

import java.util.List;

import com.qualara.repository.schema.jaxb.IdentificationSpecifier;
import com.qualara.repository.schema.jaxb.ResourceSpecifier;

public interface ContentRepository {

    /** One specifier per version of the identified object, oldest first; each resource carries its version's marker. */
    List<ResourceSpecifier> getAllVersions(IdentificationSpecifier idSpec)
            throws RepositoryException, ResourceNotFoundException, ResourceAuthorizationException,
            RepositoryDatabaseException;

    /** Stores the resource's expiration date on the version that its marker names. */
    void updateResource(IdentificationSpecifier idSpec, ResourceSpecifier resourceSpec)
            throws ResourceAlreadyExistsException, RepositoryException, ResourceNotFoundException,
            ResourceConcurrencyException, ResourceAuthorizationException, RepositoryDatabaseException;
}
