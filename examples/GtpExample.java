/*
 * Example: logs in to a server, uploads a file, downloads it back and logs out.
 * Run as README.md shows, against the stand-in server:
 * java -cp "target/classes:target/lib/*" -Djava.library.path=target examples/GtpExample.java
 *   HOST PORT USER PASSWORD FILE COPY
 */

import com.pelbevia.gtp.GtpClient;
import com.pelbevia.gtp.GtpException;
import java.nio.file.Path;

public class GtpExample {
    /**
     * Uploads FILE to example/ on the server, then downloads it back to COPY.
     */
    public static void main(String[] args) throws GtpException {
        GtpClient client = new GtpClient();
        String remote = "example/" + Path.of(args[4]).getFileName();
        client.gtp_Login(args[0], Integer.parseInt(args[1]), args[2], args[3], 60);
        System.out.println("logged in to " + args[0] + ":" + args[1] + " as " + args[2]);
        client.gtp_setOption("overwrite", "1");
        client.gtp_upload(args[4], remote);
        System.out.println("uploaded " + args[4] + " to " + remote);
        client.gtp_download(remote, args[5]);
        System.out.println("downloaded " + remote + " to " + args[5]);
        client.gtp_Logout();
        System.out.println("logged out");
    }
}
