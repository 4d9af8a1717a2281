// Stand-in for Brigadier's dispatcher: parses a typed line against the registered commands, runs the
// command it names, and lists the suggestions for its last word.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class CommandDispatcher<S> {
    // A word, or a phrase in double quotes.
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|\\S+");

    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = walk(words(input), context);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Missing argument after: " + input.trim());
        }
        return node.getCommand().run(context);
    }

    @SuppressWarnings("unchecked")
    public List<String> getSuggestions(String input, S source) throws CommandSyntaxException {
        List<String> words = words(input);
        if (words.isEmpty() || input.endsWith(" ")) {
            words.add("");
        }
        String last = words.remove(words.size() - 1);
        CommandContext<S> context = new CommandContext<>(source);
        List<String> suggestions = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : walk(words, context).getArguments()) {
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().startsWith(last)) {
                suggestions.add(literal.getLiteral());
            } else if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                SuggestionProvider<S> provider = (SuggestionProvider<S>) argument.getSuggestionsProvider();
                suggestions.addAll(provider.getSuggestions(context, new SuggestionsBuilder()).join());
            }
        }
        return suggestions;
    }

    private ArgumentBuilder<S, ?> walk(List<String> words, CommandContext<S> context) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                // Children are tried in registration order, so an argument listed before a literal
                // takes the word; Brigadier prefers a matching literal.
                if (child instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)) {
                    next = child;
                } else if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    context.put(argument.getName(), argument.getType().parse(word));
                    next = child;
                }
                if (next != null) {
                    break;
                }
            }
            if (next == null) {
                throw new CommandSyntaxException((node == root ? "Unknown command: " : "Incorrect argument: ") + word);
            }
            node = next;
        }
        return node;
    }

    private static List<String> words(String input) {
        List<String> words = new ArrayList<>();
        Matcher matcher = WORD.matcher(input);
        while (matcher.find()) {
            words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group());
        }
        return words;
    }
}
