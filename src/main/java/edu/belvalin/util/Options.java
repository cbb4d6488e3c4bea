/*
 * Reads key=value option strings, first from the command-line arguments and then from any files
 * named by optionFile entries, following those files recursively. Keys without a leading @ go into
 * a single-value map, where the last value read wins. Keys starting with @ collect every value in
 * reading order. A deque of open source paths is shared across the recursion: it skips a file that
 * is already being read higher up, and on failure it supplies the chain of sources for the error
 * message.
 */
package edu.belvalin.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Options
{
	/**
	 * The first group is greedy, so the split falls at the last equals sign: "a=b=c" gives key
	 * "a=b" and value "c". A line with no equals sign, or with nothing before it, matches nothing
	 * and is ignored.
	 */
	public static final Pattern OPTION_PATTERN = Pattern.compile("^(.+)=(.*)$");
	public static final Pattern OPTION_COMMENTED = Pattern.compile("^//.*");

	/**
	 * Replaced in values by the absolute path of the folder holding the current source; for
	 * command-line arguments that is the working directory.
	 */
	public static final String OPTION_DIRECTORY = "#PATH#";

	private final Map<String, String>			  	_pairs;
	private final Map<String, Collection<String>>	_options;

	public Options() 
	{
		this._pairs = new HashMap<String, String>();
		this._options = new HashMap<String, Collection<String>>();
	}
	
	public Options(String[] args) 
	{
		this();
	
		this.computeOptions(args);
	}

	/**
	 * Wraps the argument array as an iterator so that arguments and file lines go through one
	 * parser. Failures are not rethrown: the message is printed to standard error, followed by the
	 * remaining source chain, innermost first. Options read before the failure stay stored.
	 */
	private void computeOptions(String[] args) 
	{
		final String[] fargs = args;

		Iterator<String> iterator = new Iterator<String>() 
		{
			private int _i = 0;

			public boolean hasNext() 
			{
				return this._i < fargs.length;
			}

			public String next() 
			{
				String ret = fargs[this._i];

				this._i++;

				return ret;
			}

			public void remove() 
			{
				throw new UnsupportedOperationException("Not supported.");
			}
		};

		Deque<String> optionFiles = new ArrayDeque<String>();

		// Bottom of the source chain; the top-level call pops it only after every nested file has
		// popped its own entry.
		optionFiles.add("# Arguments");

		try 
		{
			this.computeOptions(iterator, new File("./"), optionFiles);
		} 
		catch (Exception ex) 
		{
			System.err.println(ex.getMessage());

			StringBuffer ln = new StringBuffer();

			while (!optionFiles.isEmpty()) 
			{
				String l = optionFiles.pop();

				ln.append("From ").append(l).append("\n");
			}

			System.err.println(ln);
		}
	}

	/**
	 * On normal return this pops its own entry from optionFiles. When an exception escapes it pops
	 * nothing, which leaves the chain intact for the caller's report.
	 */
	private void computeOptions(Iterator<String> iterator, File directory, Deque<String> optionFiles) throws IOException 
	{
		while(iterator.hasNext())
		{
			String line = iterator.next();

			if(Options.OPTION_COMMENTED.matcher(line).matches())
			{
				continue;
			}

			Matcher matcher = Options.OPTION_PATTERN.matcher(line);

			if(matcher.matches())
			{
				String option = matcher.group(1);
				String value = matcher.group(2);

				if(option.equals("optionFile"))
				{
					// Values starting with a slash are absolute. Other values resolve against the
					// folder of the source that named them, so a nested file resolves paths
					// against its own folder.
					File optionFile = value.startsWith("/") ? new File(value) : new File(directory, value);

					// Only files still being read are in the deque. A file that includes itself is
					// therefore skipped, while a file named twice one after the other is read
					// twice.
					if(optionFiles.contains(optionFile.getAbsolutePath()))
					{
						continue;
					}
							
					optionFiles.push(optionFile.getAbsolutePath());

					final BufferedReader reader = new BufferedReader(new FileReader(optionFile));

					Iterator<String> file = new Iterator<String>() 
					{
						public boolean hasNext() 
						{
							try 
							{
								return reader.ready();
							} 
							catch (IOException ex) 
							{
								return true;
							}
						}

						public String next() 
						{
							try 
							{
								return reader.readLine();
							} 
							catch (IOException ex) 
							{
								throw new IllegalStateException("Problem reading.");
							}
						}

						public void remove() 
						{
							throw new UnsupportedOperationException("Not supported.");
						}
					};

					// The reader is closed even when parsing fails, and the exception still
					// propagates to the report.
					try
					{
						this.computeOptions(file, optionFile.getParentFile(), optionFiles);
					}
					finally
					{
						reader.close();
					}
				}
				else 
				{
					// quoteReplacement stops backslashes or dollar signs in the path from being
					// read as replacement syntax.
					String actValue = value.replaceAll(Options.OPTION_DIRECTORY, Matcher.quoteReplacement(directory.getAbsolutePath()));
	
					if(option.startsWith("@"))
					{
						this.addOption(option, actValue);	
					}
					else
					{
						this.createOption(option, actValue);	
					}
				}
			}
		}
	
		optionFiles.pop();
	}

	public String getOption(String key) 
	{
		return this._pairs.get(key);
	}

	/**
	 * Returns the value of the first key found, in the order given. If no key is found and print
	 * is set, it prints e.g. 'in', 'input' for keys in and input. With exit set it then ends the
	 * process with status 1; otherwise it returns null.
	 */
	public String getOption(boolean print, boolean exit, String... keys) 
	{
		for(String key : keys) 
		{
			String value = this.getOption(key);

			if (value != null) 
			{
				return value;
			}
		}

		if(print)
		{
			StringBuffer error = new StringBuffer();

			error.append("Option not found.  Specify one of the following options: ");

			int s = keys.length;

			for(int i = 0; i < s; i++)
			{
				String key = keys[i];

				error.append("'").append(key).append("'");

				if(i != s - 1)
				{
					error.append(", ");
				}
			}

			error.append(".");

			System.err.println(error);
		}

		if(exit)
		{
			System.exit(0x1);
		}

		return null;
	}

	/**
	 * The caller cannot change the returned view, but it reflects later addOption calls for the
	 * key; an unknown key gives an empty list.
	 */
	public Collection<String> getOptions(String key) 
	{
		Collection<String> list = this._options.get(key);

		if (list != null) 
		{
			return Collections.unmodifiableCollection(list);
		}

		return Collections.emptyList();
	}

	public void createOption(String key, String value) 
	{
		this._pairs.put(key, value);
	}

	public void addOption(String key, String value) 
	{
		Collection<String> list = this._options.get(key);

		if (list == null) 
		{
			list = new ArrayList<String>();
			this._options.put(key, list);
		}

		list.add(value);
	}

	public String toString() 
	{
		return this._options.toString() + "\n" + this._pairs.toString();
	}
}
