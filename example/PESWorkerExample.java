/*
 * Example: the Statistics client's part. Connects to the stand-in repository as bob (stubs/repository.properties),
 * stores a local file with a label, sets a description, keywords and one permission, locks and unlocks the file,
 * checks its name and retrieves it into a local folder. Usage: PESWorkerExample LOCAL_FILE LOCAL_FOLDER
 */
import java.io.File;

import com.qualara.pesworker.PESWorker;
import com.qualara.repository.client.application.jaxws.Repository;

public class PESWorkerExample {

    public static void main(String[] args) throws Exception {
        Repository repository = PESWorker.connectTo("localhost", 9080, "bob", "Native", "bobpass", false, "");
        System.out.println("connected as " + repository.getRepositoryConnectionDescriptor().getUserName());

        String name = "SPSSCR://Examples/" + new File(args[0]).getName();
        PESWorker.storeObject(repository, args[0], 99, name + "#L.example", "UTF-8");
        System.out.println("stored " + name + " with the label example");

        int secID = PESWorker.perDefineSecurityObject(-1, "Analysts", true, false, false, false, false);
        System.out.println("description, keywords and read permission for Analysts set: " + PESWorker.perAttributes(
                repository, name, "", "An example file", "example; demo", "", new String[0], -1, "", secID));

        System.out.println("locked: " + PESWorker.perLockPesFile(repository, true, name));
        System.out.println("unlocked: " + PESWorker.perLockPesFile(repository, false, name));
        System.out.println("is a file: " + PESWorker.validatePESURI(repository, name).isFile());

        String folder = new File(args[1]).getAbsolutePath() + File.separator;
        System.out.println("retrieved to " + PESWorker.retrieveObjectAsFilePath(repository, name + "#L.example", folder));
    }
}
