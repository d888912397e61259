/*
 * Loads localized message properties and text resources from the classpath, choosing a
 * language-suffixed file and falling back to the English one. The constructor reads one properties
 * file per LanguageCode into messages up front, so getMessage only has to look up a key and fill
 * '{}' placeholders. getFileContent reads other resources on first request and caches their text
 * in fileMap. Both paths build file names with getFileNameWithLanguageSuffix and open streams
 * through getLocalizedFile, which applies the English fallback.
 */
package com.ralvivia.frejaeid.service.commons.service.localization;

import com.ralvivia.frejaeid.mobilecommons.enums.LanguageCode;
import com.ralvivia.frejaeid.commons.exception.FrejaEidException;
import com.ralvivia.frejaeid.commons.exception.FrejaEidRuntimeException;
import com.ralvivia.frejaeid.commons.log.FrejaLogFactory;
import com.ralvivia.frejaeid.commons.log.FrejaLogger;
import com.ralvivia.frejaeid.commons.service.localization.LocalizationServiceApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;

public class LocalizationService implements LocalizationServiceApi {

    private static final FrejaLogger LOG = FrejaLogFactory.getFrejaLogger(LocalizationService.class);

    private static final String DEFAULT_MESSAGE_FILE_NAME = "messages.properties";
    /**
     * Holds one Properties per language, filled for every LanguageCode by initMessages; a language
     * without its own file holds the English entries.
     */
    private final Map<LanguageCode, Properties> messages = new HashMap<>();
    /**
     * Caches resource text keyed by the language-suffixed file name, not by the requested base
     * name.
     */
    private final Map<String, String> fileMap = new HashMap<>();
    private final String messageFilename;

    public LocalizationService() throws FrejaEidException {
        this(DEFAULT_MESSAGE_FILE_NAME);
    }

    public LocalizationService(final String messageFilename) throws FrejaEidException {
        this.messageFilename = messageFilename;
        // A missing or unreadable file aborts construction, so a built instance has an entry for
        // each language.
        initMessages();
    }

    /**
     * Searches localized message properties according to language code provided as parameter. If
     * language code is null, {@link LanguageCode#EN} language code is taken.
     *
     * @param lang - language code subject to localization
     * @param key  - message key that needs value localization
     * @param args - optional dynamic arguments that will be used to substitute values in the
     *             localized {@link String}
     * @return localized {@link String} with the values substituted
     */
    @Override
    public String getMessage(LanguageCode lang, String key, String... args) {

        if (lang == null) {
            lang = LanguageCode.EN;
        }

        // The map lookup itself cannot return null here, because initMessages stored every
        // language or the constructor threw.
        String msg = messages.get(lang).getProperty(key);

        if (msg == null || msg.isEmpty()) {
            LOG.debug("Couldn't find localized message for message key {} and language {}.", key,
                    lang);
            // A missing key (null) and an empty value are both returned as they are, with no
            // placeholder substitution.
            return msg;
        }

        // Each argument replaces the first remaining '{}' in turn: 'Hi {}, code {}' with 'Ann' and
        // '42' gives 'Hi Ann, code 42'. Arguments beyond the placeholders change nothing, and
        // unfilled placeholders stay. quoteReplacement keeps a '$' or '\' in an argument literal
        // instead of treating it as a group reference.
        for (String arg : args) {
            msg = msg.replaceFirst("\\{\\}", Matcher.quoteReplacement(arg));
        }

        return msg;
    }

    /**
     * Return content of the file in resources folder. If content is returned for the first time
     * this method tries to read file in resources folder. After that content of the file is stored
     * in map {@link LocalizationService#fileMap} and returned like that for the next time.
     *
     * @param lang     - language code of file
     * @param fileName - file name in resources folder
     * @return content of the file
     */
    @Override
    public String getFileContent(LanguageCode lang, String fileName) {
        String fileNameWithLanguageSuffix = getFileNameWithLanguageSuffix(fileName, lang);
        String fileContent = this.fileMap.get(fileNameWithLanguageSuffix);

        // On a miss the file is read and then cached. A read failure throws
        // FrejaEidRuntimeException before the put, so nothing is cached for it. When the English
        // fallback is used, its content is cached under the requested language's name.
        if (fileContent == null) {
            LOG.trace("About to read file {} in resources folder.", fileNameWithLanguageSuffix);
            fileContent = getFileContent(fileNameWithLanguageSuffix, lang, fileName);
            this.fileMap.put(fileNameWithLanguageSuffix, fileContent);
        }

        return fileContent;
    }

    private String getFileNameWithLanguageSuffix(String fileName, LanguageCode language) {
        // Splits on every dot: 'messages.properties' becomes 'messages_<lang>.properties', where
        // <lang> is the language's lowercase name. A name without a dot gets only the suffix, and
        // a name with two or more dots keeps just the part before the first dot.
        String[] fileNameParts = fileName.split("\\.");
        String fileNameWithoutExtension = fileNameParts[0];
        if (fileNameParts.length == 2) {
            String extension = fileNameParts[1];
            return fileNameWithoutExtension + "_" + language.getLowercaseName() + "." + extension;
        } else {
            return fileNameWithoutExtension + "_" + language.getLowercaseName();
        }
    }

    private void initMessages() throws FrejaEidException {

        for (LanguageCode lang : LanguageCode.values()) {
            final Properties msg = new Properties();
            String fileNameWithLanguageSuffix = getFileNameWithLanguageSuffix(messageFilename, lang);
            InputStream inputStream = null;
            InputStreamReader reader = null;
            try {
                inputStream = getLocalizedFile(fileNameWithLanguageSuffix, lang, messageFilename);
                // The UTF-8 reader lets Properties.load decode non-ASCII text directly, instead of
                // the ISO-8859-1 default of load(InputStream).
                reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                msg.load(reader);
                messages.put(lang, msg);
            } catch (IOException ex) {
                // A single failing language stops the whole loop and therefore the constructor.
                throw new FrejaEidException(
                        String.format(
                                "Failed to load messages from property file %s for language %s.",
                                fileNameWithLanguageSuffix, lang), ex);
            } finally {
                try {
                    if (null != reader) {
                        reader.close();
                    }
                    if (null != inputStream) {
                        inputStream.close();
                    }
                } catch (IOException ex) {
                    LOG.error("Failed to close streams.", ex);
                }
            }
        }
    }

    private String getFileContent(String fileNameWithLanguageSuffix, LanguageCode languageCode,
                                  String fileName)
            throws FrejaEidRuntimeException {
        String fileContent;
        InputStream inputStream = null;
        try {

            inputStream = getLocalizedFile(fileNameWithLanguageSuffix, languageCode, fileName);
            fileContent = readFile(inputStream);
            LOG.debug("Loading file {} to map.", fileNameWithLanguageSuffix);
            LOG.trace("File content of the file {} is {}.", fileNameWithLanguageSuffix,
                    fileContent);

            return fileContent;
        } catch (IOException ex) {
            throw new FrejaEidRuntimeException(
                    String.format("Failed to read content of the file %s.",
                            fileNameWithLanguageSuffix),
                    ex);
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (IOException ex) {
                LOG.error("Failed to close streams.", ex);
            }
        }
    }

    private InputStream getLocalizedFile(String fileNameWithLanguageSuffix,
                                         LanguageCode languageCode, String fileName)
            throws IOException {

        LOG.debug("Loading file {}", fileNameWithLanguageSuffix);
        // The lookup goes through this class's class loader, so names are resolved from the
        // classpath root.
        InputStream inputStream =
                LocalizationService.class.getClassLoader().getResourceAsStream(fileNameWithLanguageSuffix);
        if (null == inputStream) {
            LOG.debug("File not found {}.", fileNameWithLanguageSuffix);
            // English is the last resort: a missing English file fails at once. Any other language
            // retries once with the English name, and if that also fails, the thrown message names
            // the English file.
            if (languageCode.equals(LanguageCode.EN)) {
                throw new IOException(String.format("File not found: %s.", fileNameWithLanguageSuffix));
            }
            fileNameWithLanguageSuffix = getFileNameWithLanguageSuffix(fileName, LanguageCode.EN);
            LOG.debug(String.format("Loading default file %s.", fileNameWithLanguageSuffix));
            inputStream = LocalizationService.class.getClassLoader().getResourceAsStream(fileNameWithLanguageSuffix);
            if (null == inputStream) {
                throw new IOException(String.format("File not found: %s.", fileNameWithLanguageSuffix));
            }
        }

        return inputStream;
    }

    private String readFile(InputStream inputStream) throws IOException {
        try (ByteArrayOutputStream result = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int length;
            // All bytes are collected before decoding, so UTF-8 characters split across 1024-byte
            // chunks still decode correctly. The input stream is left open; the caller's finally
            // block closes it.
            while ((length = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            return result.toString(StandardCharsets.UTF_8.name());
        }
    }
}
