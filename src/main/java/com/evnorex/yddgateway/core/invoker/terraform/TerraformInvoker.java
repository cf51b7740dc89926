/*
 * Runs a Terraform apply for one request. The request body is written as work.tf into a directory
 * built as workPath/service/url. A TerraformPluginCacheClient then runs in that directory, with
 * the options and access entries merged into one map. Its standard output, stripped of ANSI colour
 * and style codes, is returned. Error output is collected and put into the exception when apply
 * reports failure, and other exceptions are wrapped as StoreBizException with STATUS_ERROR. Once
 * its path has been returned, the working directory is deleted in the finally block whether the
 * run succeeded or not.
 */
package com.evnorex.yddgateway.core.invoker.terraform;

import com.google.common.collect.Maps;
import com.evnorex.ydd.common.exception.ResultCode;
import com.evnorex.ydd.common.exception.StoreBizException;
import com.evnorex.yddgateway.core.InvokeConfig;
import com.evnorex.yddgateway.core.Invoker;
import com.evnorex.yddgateway.core.common.GatewayError;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * terraform调用
 *
 */
@Service
public class TerraformInvoker implements Invoker {

    private final static Logger LOGGER = LoggerFactory.getLogger(TerraformInvoker.class);

    /**
     * terraform缓存目录
     */
    @Value("${terraform.cache.path}")
    private String cachePath;

    /**
     * terraform工作目录
     */
    @Value("${terraform.work.path}")
    private String workPath;

    /**
     * 路径分隔符
     */
    private final static String PATH_SEPARATOR = "/";

    /**
     * tf文件名
     */
    private final static String TF_FILE_NAME = "work.tf";

    @Override
    public String getName() {
        return "terraform";
    }

    /**
     * 清除输出中包含的ANSI码
     */
    private static final String[] ANSI_CODE = {
            "\u001B[30m", "\u001B[31m", "\u001B[32m", "\u001B[33m", "\u001B[34m", "\u001B[35m",
            "\u001B[36m", "\u001B[37m", "\u001B[0m", "\u001B[1m", "\u001B[4m", "\u001B[7m"
    };

    /**
     * @param config 调用配置
     * @param url     tf命名空间，不能为空
     * @param entity  调用所需请求参数，必需包含tf文件内容
     * @param access  认证信息，key value格式存放
     * @param options 可选配置参数，可为null
     * @return 调用结果
     */
    @Override
    public String invoke(InvokeConfig config, String url, String entity, Map<String, String> access, Map<String, String> options) throws IOException {

        // Both are AtomicReference because the listener lambdas must append to them and cannot
        // reassign locals; each chunk is filtered before it is appended.
        AtomicReference<String> output = new AtomicReference<>("");
        AtomicReference<String> error = new AtomicReference<>("");
        // This stays null if setup throws before returning the path, and the finally block then
        // deletes nothing.
        String workPathStr = null;

        // A null or empty options map is replaced, so putAll has a target; a non-empty caller map
        // is modified in place, and access entries overwrite options entries with the same key.
        if (CollectionUtils.isEmpty(options)) {
            options = Maps.newHashMap();
        }
        options.putAll(access);
        try (TerraformPluginCacheClient client = new TerraformPluginCacheClient(options, cachePath)) {

            // 指定标准输出、错误输出listener
            client.setOutputListener(x -> output.set(output.get().concat(this.ansiCodeFilter(x))));
            client.setErrorListener(x -> error.set(error.get().concat(this.ansiCodeFilter(x))));

            workPathStr =
                    this.setWorkingDirectoryAndTfFile(entity, client, url, config.getService());

            // A false result from apply means the run failed, and the text gathered from the error
            // listener becomes the exception message.
            if (!client.apply().get()) {
                throw new StoreBizException(
                        ResultCode.STATUS_ERROR,
                        String.format("Terraform执行出现异常 %s", error.get()));
            }
            return output.get();
        } catch (StoreBizException e) {
            // This rethrows unchanged so the original result code survives instead of being
            // rewrapped as STATUS_ERROR below.
            throw e;
        } catch (Exception e) {
            throw new StoreBizException(
                    ResultCode.STATUS_ERROR, String.format("Terraform执行出现异常 %s", e.getMessage()), e);
        } finally {
            // This also runs after a successful return, removing the directory and its work.tf.
            if (workPathStr != null) {
                this.deleteAll(Paths.get(workPathStr));
            }
        }
    }

    /**
     * 设置terraform 工作目录
     *
     * @param entity entity
     * @param client client
     * @param url    url
     */
    private String setWorkingDirectoryAndTfFile(
            String entity, TerraformPluginCacheClient client, String url, String service) {

        // A blank configured work path is rejected before any directory or file is touched.
        if (StringUtils.isBlank(this.workPath)) {
            throw new StoreBizException(ResultCode.PARAM_ERROR);
        }

        // Both the tf content and the namespace are required, because the namespace becomes a
        // directory name.
        if (StringUtils.isBlank(entity) || StringUtils.isBlank(url)) {
            throw new StoreBizException(ResultCode.PARAM_NULL, "调用Terraform出现异常，tf文件内容或tf命名空间不能为空");
        }
        // 创建工作目录
        this.createDirByPath(this.workPath, service, url);

        // Example: workPath "/data/tf", service "vm", url "ns1" give "/data/tf/vm/ns1", and the
        // file "/data/tf/vm/ns1/work.tf".
        String workPathStr =
                this.workPath
                        .concat(PATH_SEPARATOR)
                        .concat(service)
                        .concat(PATH_SEPARATOR)
                        .concat(url);
        Path workFilePath = Paths.get(workPathStr.concat(PATH_SEPARATOR).concat(TF_FILE_NAME));
        // An existing work.tf is reused; the writer below replaces its content.
        if (Files.notExists(workFilePath)) {
            try {
                Files.createFile(workFilePath);
                LOGGER.info("创建tf工作文件 {} 成功", workFilePath);
            } catch (IOException e) {
                throw new StoreBizException(
                        GatewayError.TERRAFORM_FILE_ERROR,
                        String.format("无法创建tf工作文件 %s", workPathStr.concat(PATH_SEPARATOR).concat(TF_FILE_NAME)),
                        e);
            }
        }
        // With no open options the writer truncates the file, so it holds exactly entity
        // afterwards.
        try (BufferedWriter writer = Files.newBufferedWriter(workFilePath, StandardCharsets.UTF_8)) {
            writer.write(entity);
            writer.flush();
        } catch (Exception e) {
            throw new StoreBizException(
                    GatewayError.TERRAFORM_FILE_ERROR,
                    String.format("命名空间 %s 的work.tf写入异常", url),
                    e);
        }
        LOGGER.info("写入tf工作文件 {} 成功", workFilePath);
        // The client gets the directory only after the file is fully written.
        client.setWorkingDirectory(Paths.get(workPathStr));
        return workPathStr;
    }

    /**
     * 创建多层级目录
     *
     * @param paths paths
     */
    private void createDirByPath(String... paths) {
        // Each prefix is created in turn because createDirectory makes only the last level;
        // ("/data/tf","vm","ns1") creates /data/tf, then /data/tf/vm, then /data/tf/vm/ns1.
        String pathStr = paths[0];
        for (int i = 0; i < paths.length; i++) {
            if (i != 0) {
                pathStr = pathStr.concat(PATH_SEPARATOR).concat(paths[i]);
            }
            this.createDir(Paths.get(pathStr));
        }
    }

    /**
     * 创建目录
     *
     * @param path path
     */
    private void createDir(Path path) {
        // An existing directory is left as it is; only a missing one is created.
        if (Files.notExists(path)) {
            try {
                Files.createDirectory(path);
                LOGGER.info("创建工作目录 {} 成功", path.toString());
            } catch (IOException e) {
                throw new StoreBizException(
                        GatewayError.TERRAFORM_FILE_ERROR,
                        String.format("无法创建tf工作目录 %s", path.getFileName().toString()),
                        e);
            }
        }
    }

    /**
     * 清理工作目录
     *
     * @param path path
     */
    private void deleteAll(Path path) {
        // Children are deleted first because a non-empty directory cannot be deleted; listFiles
        // gives null on an I/O error, which requireNonNull turns into a NullPointerException.
        File file = path.toFile();
        if (file.isDirectory()) {
            // 如果目录不为空，先删除目录下文件
            Arrays.stream(Objects.requireNonNull(file.listFiles())).forEach(f -> deleteAll(f.toPath()));
        }
        // 删除此目录或文件
        try {
            // A path that is already gone is not treated as an error.
            Files.deleteIfExists(path);
            LOGGER.info("删除tf 目录或文件 {} 成功", path);
        } catch (IOException e) {
            throw new StoreBizException(
                    GatewayError.TERRAFORM_FILE_ERROR,
                    String.format("无法删除tf工作目录 %s", path.getFileName().toString()),
                    e);
        }
    }

    private String ansiCodeFilter(String output) {
        AtomicReference<String> atomicReference = new AtomicReference<>(output);
        Arrays.stream(ANSI_CODE)
                .filter(c -> atomicReference.get().contains(c))
                .forEach(c -> atomicReference.set(atomicReference.get().replace(c, "")));

        return atomicReference.get();
    }
}
