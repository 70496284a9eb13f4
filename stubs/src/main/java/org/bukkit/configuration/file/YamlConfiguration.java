package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import org.bukkit.Location;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.AbstractConstruct;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Stand-in for the server API's YamlConfiguration, read and written by SnakeYAML. A Location is
 * kept under the tag !location as its world's name and its numbers.
 */
public class YamlConfiguration extends FileConfiguration {

    private static final Tag LOCATION = new Tag("!location");

    /** A missing file gives an empty configuration. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader in = new FileReader(file)) {
                if (yaml().load(in) instanceof Map<?, ?> root) {
                    config.map.putAll((Map<String, Object>) root);
                }
            } catch (IOException e) {
                // An unreadable file throws here, whereas the real loadConfiguration logs the
                // error and returns the configuration anyway.
                throw new IllegalStateException("Cannot load " + file, e);
            }
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (Writer out = new FileWriter(file)) {
            yaml().dump(map, out);
        }
    }

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Representer representer = new Representer(options) {
            {
                // The real API writes a Location as a map with an == key naming its class, so
                // files written here and files written by a real server differ in form.
                representers.put(Location.class, data -> representMapping(LOCATION, ((Location) data).serialize(), DumperOptions.FlowStyle.BLOCK));
            }
        };
        Constructor constructor = new Constructor(new LoaderOptions()) {
            {
                yamlConstructors.put(LOCATION, new AbstractConstruct() {
                    @Override
                    public Object construct(Node node) {
                        return Location.deserialize(constructMapping((MappingNode) node));
                    }
                });
            }
        };
        return new Yaml(constructor, representer, options);
    }
}
