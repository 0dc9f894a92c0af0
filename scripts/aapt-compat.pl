#!/usr/bin/perl
# Rewrites a copy of a library's res folder (the argument) into what Debian's aapt 1, linking
# against the API-29 framework, accepts. Called by scripts/android.sh; changes no resource's value.
use strict;
use warnings;
use File::Find;

my $res = shift;
my @files;
find(sub { push @files, $File::Find::name if /\.xml$/ }, $res);

sub slurp { local $/; open my $f, '<', $_[0] or die "$_[0]: $!"; my $s = <$f>; close $f; $s }

# <macro> (aapt 2 only): its references take the macro's value. A percent dimen becomes the
# fraction that aapt 1 requires for it, and its references follow.
my (%macro, %fraction);
for my $file (@files) {
    my $xml = slurp($file);
    $macro{$1} = $2 while $xml =~ m{<macro name="([^"]+)">([^<]*)</macro>}g;
    $fraction{$1} = 1 while $xml =~ m{<dimen name="([^"]+)">[^<]*%</dimen>}g;
}

for my $file (@files) {
    my $xml = slurp($file);
    my $old = $xml;
    $xml =~ s{\s*<macro name="[^"]+">[^<]*</macro>}{}g;
    $xml =~ s{\@macro/([\w.]+)}{$macro{$1} // die "unknown macro $1 in $file"}ge;
    $xml =~ s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<fraction name="$1">$2</fraction>}g;
    $xml =~ s{\@dimen/([\w.]+)}{$fraction{$1} ? "\@fraction/$1" : $&}ge;
    # <id name=.../> is aapt 2's short form of <item type="id" name=.../>.
    $xml =~ s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    $xml =~ s{<id name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    # A framework attribute is only referenced in a styleable, never declared again.
    $xml =~ s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
    $xml =~ s{<attr name="(android:[^"]+)" format="[^"]*"}{<attr name="$1"}g;
    # The same attribute twice in one styleable is listed once.
    $xml =~ s{(<declare-styleable\b.*?</declare-styleable>)}{dedupe($1)}gse;
    # Layouts may name an id before the line that defines it.
    $xml =~ s{"\@id/}{"\@+id/}g if $file =~ m{/layout[^/]*/};
    # android:lStar is unknown to the API-29 framework; the library's own lStar stays.
    $xml =~ s{\s+android:lStar="[^"]*"}{}g;
    $xml =~ s{<attr name="android:lStar"\s*/>}{}g;
    if ($xml ne $old) { open my $f, '>', $file or die "$file: $!"; print $f $xml; close $f }
}

sub dedupe {
    my ($block, %seen) = @_;
    $block =~ s{<attr name="([^"]+)"[^>]*?/>}{$seen{$1}++ ? '' : $&}ge;
    return $block;
}
