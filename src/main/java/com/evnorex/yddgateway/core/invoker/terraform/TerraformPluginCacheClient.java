/*
 * Runs terraform as child processes in a working directory, with the given environment plus
 * TF_PLUGIN_CACHE_DIR pointing at the plugin cache. apply runs init and then apply -auto-approve
 * on a pool thread, and completes true only if both exit with code zero; apply is skipped when
 * init fails. Standard output and standard error are read line by line and passed to the two
 * listeners. close forcibly ends whichever process is still running. setWorkingDirectory must be
 * called before apply, because run dereferences it.
 */
package com.evnorex.yddgateway.core.invoker.terraform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * 以插件缓存目录运行terraform命令：先init再apply，输出逐行交给监听器
 */
public class TerraformPluginCacheClient implements AutoCloseable {

    private static final String TERRAFORM = "terraform";

    private static final String PLUGIN_CACHE_DIR = "TF_PLUGIN_CACHE_DIR";

    /** 命令环境变量 */
    private final Map<String, String> environment;

    /** 插件缓存目录 */
    private final String cachePath;

    private Path workingDirectory;

    private Consumer<String> outputListener;

    private Consumer<String> errorListener;

    /** 正在运行的进程 */
    private volatile Process process;

    public TerraformPluginCacheClient(Map<String, String> environment, String cachePath) {
        this.environment = environment;
        this.cachePath = cachePath;
    }

    public void setWorkingDirectory(Path workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public void setOutputListener(Consumer<String> outputListener) {
        this.outputListener = outputListener;
    }

    public void setErrorListener(Consumer<String> errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * 执行 init 和 apply -auto-approve，两条命令都成功时结果为true
     */
    public CompletableFuture<Boolean> apply() {
        // supplyAsync runs on the common ForkJoin pool; an IllegalStateException from run
        // completes the future exceptionally rather than with false.
        return CompletableFuture.supplyAsync(() -> run("init", "-input=false")
                && run("apply", "-auto-approve", "-input=false"));
    }

    private boolean run(String... args) {
        // For args of length 2 this builds an array of length 3, for example [terraform, init,
        // -input=false].
        String[] command = new String[args.length + 1];
        command[0] = TERRAFORM;
        System.arraycopy(args, 0, command, 1, args.length);
        ProcessBuilder builder = new ProcessBuilder(command).directory(workingDirectory.toFile());
        builder.environment().putAll(environment);
        // Set after the caller's environment, so it overrides any TF_PLUGIN_CACHE_DIR supplied
        // there.
        builder.environment().put(PLUGIN_CACHE_DIR, cachePath);
        try {
            process = builder.start();
            // Error output is drained on its own thread while this thread drains standard output,
            // so a full pipe on either stream cannot stall the process.
            Thread errorReader = new Thread(() -> readLines(process.getErrorStream(), errorListener));
            errorReader.start();
            readLines(process.getInputStream(), outputListener);
            // Joining before waitFor ensures that every error line has reached its listener before
            // the result is returned.
            errorReader.join();
            return process.waitFor() == 0;
        } catch (IOException e) {
            throw new IllegalStateException("无法运行terraform " + e.getMessage(), e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and reports failure, so the && in apply skips the second
            // command.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private static void readLines(InputStream inputStream, Consumer<String> listener) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (listener != null) {
                    // readLine strips line endings, so the platform separator is added back to
                    // each line.
                    listener.accept(line + System.lineSeparator());
                }
            }
        } catch (IOException e) {
            // 进程被结束时流随之关闭
        }
    }

    @Override
    public void close() {
        // Reads the volatile field once, so the alive check and the destroy call act on the same
        // process.
        Process running = process;
        if (running != null && running.isAlive()) {
            running.destroyForcibly();
        }
    }
}
