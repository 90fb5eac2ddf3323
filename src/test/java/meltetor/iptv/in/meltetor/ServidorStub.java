/*
 * Runs stubs/servidor.py under python3 as a child process, optionally with a data file. A daemon
 * thread collects the child's output into a list that saida() reads under the same lock. The
 * constructor returns only once port 8088 accepts connections, and parar ends the process.
 */
package meltetor.iptv.in.meltetor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

// Starts the server stand-in of stubs/ for a test, keeps what it prints, and stops it
class ServidorStub {
    private final Process processo;
    private final List<String> saida = new ArrayList<>();

    /**
     * A non-null arquivoDados is passed as an extra argument; null runs the script with no
     * arguments.
     */
    ServidorStub(String arquivoDados) throws Exception {
        List<String> comando = new ArrayList<>(List.of("python3", "stubs/servidor.py"));
        if (arquivoDados != null) comando.add(arquivoDados);
        // Merging stderr into stdout puts the script's errors in saida, which the startup failure
        // message includes.
        processo = new ProcessBuilder(comando).redirectErrorStream(true).start();
        // Draining the output keeps the child from blocking on a full pipe. The list is locked
        // because test threads read it while this thread appends.
        Thread leitor = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(processo.getInputStream(), StandardCharsets.UTF_8))) {
                for (String linha; (linha = r.readLine()) != null; ) synchronized (saida) { saida.add(linha); }
            } catch (Exception ignorada) { }
        });
        // As a daemon, the reader thread does not keep the JVM alive.
        leitor.setDaemon(true);
        leitor.start();
        // The constructor tries to connect every 50 ms for up to 10 seconds, so about 200 tries,
        // and returns on the first success.
        long limite = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket s = new Socket("localhost", 8088)) { return; } catch (Exception e) {
                if (System.currentTimeMillis() > limite) throw new IllegalStateException("stand-in did not start: " + saida());
                Thread.sleep(50);
            }
        }
    }

    ServidorStub() throws Exception { this(null); }

    // The stand-in on a copy of stubs/dados.json in which each pair (text, replacement) is replaced
    static ServidorStub comDados(String... trocas) throws Exception {
        String json = Files.readString(new File("stubs/dados.json").toPath());
        // Arguments are read in pairs, so an odd count indexes past the end. Each replace changes
        // every occurrence, and later pairs see the earlier results.
        for (int i = 0; i < trocas.length; i += 2) json = json.replace(trocas[i], trocas[i + 1]);
        File arquivo = File.createTempFile("dados", ".json");
        arquivo.deleteOnExit();
        Files.writeString(arquivo.toPath(), json);
        return new ServidorStub(arquivo.getAbsolutePath());
    }

    String saida() {
        synchronized (saida) { return String.join("\n", saida); }
    }

    void parar() throws Exception {
        processo.destroy();
        // Waiting for exit frees port 8088 before the next test starts another server.
        processo.waitFor();
    }

    // Runs the main looper until the condition holds (AsyncTasks post their results there)
    static void esperar(BooleanSupplier condicao) throws Exception {
        // The limit is 20 seconds. Each round idles the looper and then sleeps 10 ms so background
        // threads can progress.
        long limite = System.currentTimeMillis() + 20000;
        while (!condicao.getAsBoolean()) {
            // An AssertionError makes a timeout fail the test rather than error it.
            if (System.currentTimeMillis() > limite) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
