#!/usr/bin/env python3
"""Writes the guide's resource files into src/main/resources.

Each record function mirrors the readFrom of its Java class, field by field
(DataInput, big-endian; strings are writeUTF, "" reads back as null).
Run from anywhere: python3 tools/make_guide_data.py
"""
import calendar
import os
import struct
import wave
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


# --- DataOutput primitives -------------------------------------------------

def i32(v):
    return struct.pack('>i', v)


def i64(v):
    return struct.pack('>q', v)


def boolean(v):
    return b'\x01' if v else b'\x00'


def utf(s):
    b = (s or '').encode('ascii')  # ASCII only: modified UTF-8 is then plain bytes
    return struct.pack('>H', len(b)) + b


def date(y, m, d):
    """CalendarDate millis: noon UTC of the day (0 = no date)."""
    return i64(calendar.timegm((y, m, d, 12, 0, 0)) * 1000)


def ints(values):
    return i32(len(values)) + b''.join(i32(v) for v in values)


def counted(records):
    """BaseItem.loadList / loadTable / Venue.load: an int count, then the records."""
    return i32(len(records)) + b''.join(records)


def write(name, data):
    with open(os.path.join(OUT, name.lstrip('/')), 'wb') as f:
        f.write(data)


# --- records (one per readFrom) --------------------------------------------

def auth_info(website, server_url, jar_id, user_id, city_id, display_name, email, verified, search_radius):
    return (utf(website) + utf(server_url) + utf(jar_id) + i32(user_id) + i32(city_id)
            + utf(display_name) + utf(email) + boolean(verified) + boolean(search_radius) + i64(0))


def tiled_image(origin_x, origin_y, columns, title, pages):
    return (i32(origin_x) + i32(origin_y) + i32(columns) + utf(title)
            + i32(len(pages)) + b''.join(i32(w) + i32(h) for w, h in pages))


def city(id, name, guide_name, country_id, country_code, with_all, map_x, map_y, metro):
    return (i32(id) + utf(name) + utf(guide_name) + i32(country_id) + i32(country_code)
            + boolean(with_all) + i32(map_x) + i32(map_y) + boolean(True) + tiled_image(*metro))


def area(key, name, value=0):
    return i32(key) + utf(name) + i32(value)


def review(id, venue_id, rating, title, body, author):
    return i32(id) + i32(venue_id) + i32(rating) + utf(title) + utf(body) + utf(author)


def item_fields(v):
    """Item.deserializeItem (everything after the id)."""
    return (utf(v['title']) + utf(v['subtitle']) + utf(v['address']) + i32(v['city'])
            + i32(v['bucket']) + i32(v['district']) + i32(v['score']) + i32(v['votes'])
            + ints(v['types']) + i32(0))


def item(v):
    return i32(v['id']) + item_fields(v)


def bucket(id, areas, min_venues, venues):
    return i32(id) + counted([area(*a) for a in areas]) + i32(min_venues) + counted([item(v) for v in venues])


def district(id, label, venue_ids):
    return i32(id) + utf(label) + ints(venue_ids)


def venue(v):
    """Venue.readFrom, version 1: the Item fields, then the venue details."""
    d = v['details']
    details = [d.get(k) for k in ('street', 'zip', 'open', 'price', 'train', 'bus', 'phone', 'web')]
    return (i32(1) + i32(v['id']) + item_fields(v)
            + utf(v.get('image')) + utf(v['title']) + utf(v['description']) + utf(v['rating'])
            + b''.join(utf(x) for x in details) + utf(v.get('tip'))
            + counted([review(*r) for r in v['reviews']])
            + counted([i32(vid) + i32(b) + utf(label) for vid, b, label in v['next']]))


def photo(id, title, subtitle, body):
    return i32(id) + utf(title) + utf(subtitle) + utf(body)


def weight_table(days):
    """Month counts: day -> [(event category, count)]."""
    return counted([i32(day) + counted([i32(c) + i32(n) for c, n in pairs]) for day, pairs in days])


def schedule(events):
    return counted([i32(id) + i32(cat) + utf(title) for id, cat, title in events])


def attribute(when, name, category, hours, venue_name, venue_id, venue_bucket, street):
    return (date(*when) + utf(name) + i32(category) + utf(hours) + utf(venue_name)
            + i32(venue_id) + i32(venue_bucket) + utf(street))


def event(e):
    """CalendarEvent.readFrom: the event, then its dated entries (EventDate)."""
    dates = [attribute(when, *e['where']) for when in e['dates']]
    return (i32(e['id']) + i32(0) + utf(e['title']) + utf(e['label']) + utf(e['phone']) + utf(e['web'])
            + i32(1) + boolean(e['flat']) + date(*e['first']) + date(*e['last'])
            + counted(dates))


def mate(id, status, name, city_id, bio, friend, online):
    return i32(id) + i32(status) + utf(name) + i32(city_id) + utf(bio) + i32(friend) + boolean(online) + i32(0)


def audio_clip(id, mime, venue_id, length, url, name):
    return i32(id) + i32(mime) + i32(venue_id) + utf(length) + utf(url) + utf(name)


# --- binary media ------------------------------------------------------------

def png(name, w, h, rgb=0xdddddd):
    """A blank (one-colour) 8-bit RGB PNG."""
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))
    row = b'\x00' + bytes([rgb >> 16, (rgb >> 8) & 0xff, rgb & 0xff]) * w
    write(name, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
          + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))


def wav(name, seconds=1, rate=8000):
    """Silence: 8-bit mono PCM."""
    with wave.open(os.path.join(OUT, name.lstrip('/')), 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(rate)
        w.writeframes(b'\x80' * (rate * seconds))


# --- the guide's content -----------------------------------------------------

LONDON, BARCELONA = 1, 2

CITIES = [
    # id, name, guide name, country id (dialling code), country code (CountryCodes key),
    # calendar in menu, metro map opens at (x, y) or 0 for its origin, metro map record
    (LONDON, 'London', 'Townpal London', 44, 10, True, 0, 0,
     (160, 120, 2, 'London Tube', [(160, 120)] * 4)),
    (BARCELONA, 'Barcelona', 'Townpal Barcelona', 34, 9, True, 120, 100,
     (100, 90, 2, 'Barcelona Metro', [(160, 180)] * 2)),
]

# per city: bucket id -> (areas (key, name), minVenues); every main menu id (Fonts.ids) has a bucket
BUCKETS = {
    LONDON: {0: ([(1, 'British'), (2, 'Italian'), (3, 'Indian')], 1), 1: ([(1, 'Pubs')], 1),
             2: ([], 1), 3: ([(1, 'Markets'), (2, 'Fashion')], 1), 4: ([], 1), 5: ([], 1), 7: ([], 1),
             8: ([], 1)},
    BARCELONA: {0: ([(1, 'Tapas'), (2, 'Seafood')], 1), 1: ([], 1), 2: ([], 1), 3: ([], 1),
                4: ([], 1), 5: ([], 1), 7: ([], 1), 8: ([], 1)},
}

DISTRICTS = {
    LONDON: [(11, 'Covent Garden'), (12, 'Southwark'), (14, 'Westminster')],
    BARCELONA: [(21, 'El Born'), (22, 'Barceloneta'), (24, 'Eixample')],
}


def v(id, city, bucket, district, types, title, subtitle, address, **extra):
    rec = dict(id=id, city=city, bucket=bucket, district=district, types=types, title=title,
               subtitle=subtitle, address=address, score=8, votes=12, reviews=[], next=[])
    rec.update(extra)
    return rec


VENUES = [
    v(1101, LONDON, 0, 11, [1], 'The Ivy', 'British, Covent Garden', '1-5 West Street, London WC2H 9NQ',
      image='/v1101.png', description='Theatreland classic', rating='8',
      details=dict(street='1-5 West Street', zip='WC2H 9NQ', open='Daily 12:00-23:30', price='GBP 30-60',
                   train='Leicester Square', bus='14, 24, 29', phone='020 7836 4751', web='www.the-ivy.co.uk'),
      tip='mcm',
      reviews=[(1, 1101, 8, 'Sam', 'Old-school glamour and a great shepherd\'s pie.', 'Sam'),
               (2, 1101, 7, 'Jo', 'Pricey but worth it after a show.', 'Jo')],
      next=[(1102, 0, 'Dishoom'), (1111, 1, 'The Lamb and Flag')]),
    v(1102, LONDON, 0, 11, [3], 'Dishoom', 'Indian, Covent Garden', '12 Upper St Martin\'s Lane, London WC2H 9FB',
      description='Bombay cafe', rating='9',
      details=dict(street='12 Upper St Martin\'s Lane', zip='WC2H 9FB', open='Daily 08:00-23:00',
                   price='GBP 15-30', train='Leicester Square', phone='020 7420 9320', web='www.dishoom.com'),
      reviews=[(3, 1102, 9, 'Priya', 'The black daal is worth the queue.', 'Priya')],
      next=[(1101, 0, 'The Ivy')]),
    v(1103, LONDON, 0, 12, [2], 'Padella', 'Italian, Southwark', '6 Southwark Street, London SE1 1TQ',
      description='Fresh pasta by Borough Market', rating='8',
      details=dict(street='6 Southwark Street', zip='SE1 1TQ', open='Mon-Sat 12:00-22:00', price='GBP 10-20',
                   train='London Bridge', phone='020 7378 0920', web='www.padella.co'),
      reviews=[(4, 1103, 8, 'Marco', 'Simple pasta done right.', 'Marco')],
      next=[(1141, 4, 'Tate Modern')]),
    v(1111, LONDON, 1, 11, [1], 'The Lamb and Flag', 'Pub, Covent Garden', '33 Rose Street, London WC2E 9EB',
      description='Historic pub', rating='7',
      details=dict(street='33 Rose Street', zip='WC2E 9EB', open='Daily 11:00-23:00', price='GBP 5-10',
                   train='Covent Garden', phone='020 7497 9504', web='www.lambandflagcoventgarden.co.uk'),
      reviews=[(5, 1111, 7, 'Tom', 'Tiny, old and always busy.', 'Tom')],
      next=[(1101, 0, 'The Ivy')]),
    v(1141, LONDON, 4, 12, [], 'Tate Modern', 'Gallery, Southwark', 'Bankside, London SE1 9TG',
      image='/v1141.png', description='Modern art in a power station', rating='9',
      details=dict(street='Bankside', zip='SE1 9TG', open='Daily 10:00-18:00', price='Free',
                   train='Southwark', bus='45, 63, 100', phone='020 7887 8888', web='www.tate.org.uk'),
      tip='mcm',
      reviews=[(6, 1141, 9, 'Ana', 'Go up to the viewing level.', 'Ana'),
               (7, 1141, 8, 'Lee', 'The Turbine Hall never disappoints.', 'Lee')],
      next=[(1103, 0, 'Padella'), (1142, 4, 'Westminster Abbey')]),
    v(1142, LONDON, 4, 14, [], 'Westminster Abbey', 'Church, Westminster', '20 Deans Yard, London SW1P 3PA',
      description='Coronation church', rating='9',
      details=dict(street='20 Deans Yard', zip='SW1P 3PA', open='Mon-Sat 09:30-15:30', price='GBP 29',
                   train='Westminster', phone='020 7222 5152', web='www.westminster-abbey.org'),
      reviews=[(8, 1142, 9, 'Kit', 'Book ahead to skip the queue.', 'Kit')],
      next=[(1141, 4, 'Tate Modern')]),
    v(2201, BARCELONA, 0, 21, [1], 'Cal Pep', 'Tapas, El Born', 'Placa de les Olles 8, 08003 Barcelona',
      image='/v2201.png', description='Tapas at the counter', rating='9',
      details=dict(street='Placa de les Olles 8', zip='08003', open='Tue-Sat 13:00-15:45, 19:30-23:30',
                   price='EUR 30-50', train='Jaume I (L4)', phone='933 107 961', web='www.calpep.com'),
      tip='mcm',
      reviews=[(9, 2201, 9, 'Nuria', 'Sit at the bar and let them choose.', 'Nuria')],
      next=[(2202, 0, 'Can Sole'), (2241, 4, 'Sagrada Familia')]),
    v(2202, BARCELONA, 0, 22, [2], 'Can Sole', 'Seafood, Barceloneta', 'Carrer de Sant Carles 4, 08003 Barcelona',
      description='Paella since 1903', rating='8',
      details=dict(street='Carrer de Sant Carles 4', zip='08003', open='Tue-Sun 13:00-16:00',
                   price='EUR 35-60', train='Barceloneta (L4)', phone='932 215 012', web='www.restaurantcansole.com'),
      reviews=[(10, 2202, 8, 'Pau', 'Classic seafood rice.', 'Pau')],
      next=[(2201, 0, 'Cal Pep')]),
    v(2241, BARCELONA, 4, 24, [], 'Sagrada Familia', 'Basilica, Eixample', 'Carrer de Mallorca 401, 08013 Barcelona',
      image='/v2241.png', description='Gaudi\'s basilica', rating='10',
      details=dict(street='Carrer de Mallorca 401', zip='08013', open='Daily 09:00-18:00', price='EUR 26',
                   train='Sagrada Familia (L2, L5)', bus='19, 33, 34', phone='932 080 414',
                   web='www.sagradafamilia.org'),
      reviews=[(11, 2241, 10, 'Laia', 'Go in the late afternoon for the light.', 'Laia')],
      next=[(2201, 0, 'Cal Pep')]),
]

# category background pages (/a<city>-<bucket>): only some categories have one
PAGES = {
    (LONDON, 0): ('Eating out in London', 'From pie and mash to curry: London eats out late and well. '
                  'Book ahead for the West End before a show.'),
    (BARCELONA, 4): ('Sights of Barcelona', 'Gaudi\'s city: the Sagrada Familia, Park Guell and the '
                     'Gothic Quarter are all within a short metro ride.'),
}

EVENTS = [  # where: the EventDate of each date (name, event category, hours, venue name, venue id, its bucket, street)
    dict(id=101, city=LONDON, title='Winter Lights', label='Light art along the river, free entry.',
         phone='020 7887 8888', web='www.tate.org.uk', flat=False, first=(2026, 12, 5), last=(2027, 1, 9),
         dates=[(2026, 12, 5), (2026, 12, 12), (2027, 1, 9)],
         where=('Winter Lights', 67, '17:00-22:00', 'Tate Modern', 1141, 4, 'Bankside')),
    dict(id=102, city=LONDON, title='Carols by Candlelight', label='Christmas carols with choir and organ.',
         phone='020 7222 5152', web='www.westminster-abbey.org', flat=False, first=(2026, 12, 20),
         last=(2026, 12, 20), dates=[(2026, 12, 20)],
         where=('Carols', 65, '19:30', 'Westminster Abbey', 1142, 4, '20 Deans Yard')),
    dict(id=103, city=LONDON, title='New Year Comedy Gala', label='Stand-up to start the year.',
         phone=None, web=None, flat=False, first=(2027, 1, 9), last=(2027, 1, 9), dates=[(2027, 1, 9)],
         where=('Late show', 71, '21:00', 'The Comedy Store', 0, -1, '1a Oxendon Street')),
    dict(id=201, city=BARCELONA, title='Fira de Nadal', label='Christmas market by the basilica.',
         phone=None, web='www.firadenadal.cat', flat=True, first=(2026, 11, 27), last=(2026, 12, 23),
         dates=[(2026, 12, 5), (2026, 12, 12)],
         where=('Market', 67, '10:00-21:00', 'Sagrada Familia', 2241, 4, 'Placa de la Sagrada Familia')),
    dict(id=202, city=BARCELONA, title='Cavalcada de Reis', label='The Three Kings parade.',
         phone=None, web=None, flat=False, first=(2027, 1, 5), last=(2027, 1, 5), dates=[(2027, 1, 5)],
         where=('Parade', 67, '18:00', 'Port Vell', 0, -1, 'Moll de la Fusta')),
]

MATES = [  # id, status, name, city, bio, friend of (mate id or -1), online
    (613, 1, 'Townpal Team', LONDON, 'Your guide\'s editors', -1, True),
    (21, 1, 'Alice', LONDON, 'Loves markets', 613, False),
    (22, 4, 'Bruno', BARCELONA, 'Tapas hunter', 21, False),
]

CLIPS = [  # id, mime code (2 = audio/x-wav), venue id or -1, length text, resource, name
    (1, 2, 1141, '0:01', '/clip1.wav', 'Tate Modern Tour'),
    (2, 2, -1, '0:01', '/clip2.wav', 'London Walk Intro'),
]

HELP = ('Help', 'Using your Townpal guide',
        'Pick a category on the main menu to see its venues. Open a venue for its address, phone, '
        'website and reviews. Use Menu for the calendar, the metro map, audio guides and Change City.')
WELCOME = ('Townpal is your city guide: venues, reviews, events and metro maps, all on your phone. '
           'Choose a city and a category to start.')


def day_path(city_id, y, m, d=None):
    """VenueGuide.buildDayPath: year minus 2000, then minus 10 again if over 10."""
    yy = y - 2000
    if yy > 10:
        yy -= 10
    return '/%den-%d%02d' % (city_id, yy, m) + ('' if d is None else '%02d' % d)


def main():
    os.makedirs(OUT, exist_ok=True)
    write('/co', auth_info('www.townpal.example', 'http://localhost:8089', 'townpal-guide-1', 0, LONDON,
                           'Townpal Guest', 'guest@townpal.example', True, True))
    write('/c', counted([city(*c) for c in CITIES]))

    for c in CITIES:
        cid, metro = c[0], c[8]
        write('/%d-c' % cid, counted([bucket(b, areas, minimum,
                                             [x for x in VENUES if x['city'] == cid and x['bucket'] == b])
                                      for b, (areas, minimum) in sorted(BUCKETS[cid].items())]))
        write('/%d-d' % cid, counted([district(d, label, [x['id'] for x in VENUES if x['district'] == d])
                                      for d, label in DISTRICTS[cid]]))
        for i, (w, h) in enumerate(metro[4]):
            png('/%d-m%d.png' % (cid, i), w, h, 0xf2efe9)

    files = {}
    for x in VENUES:
        files.setdefault('/%d-%dv' % (x['bucket'], x['id'] % 10), []).append(venue(x))
        if x.get('image'):
            png(x['image'], 40, 40)
    for name, records in files.items():
        write(name, counted(records))

    for (cid, b), (title, body) in PAGES.items():
        write('/a%d-%d' % (cid, b), photo(b, title, None, body))

    months, days = {}, {}
    for e in EVENTS:
        write('/ev-%d' % e['id'], event(e))
        png('/e%d.png' % e['id'], 32, 32)
        for y, m, d in e['dates']:
            days.setdefault((e['city'], y, m, d), []).append((e['id'], e['where'][1], e['title']))
            months.setdefault((e['city'], y, m), {}).setdefault(d, []).append((e['where'][1], 1))
    for (cid, y, m, d), events in days.items():
        write(day_path(cid, y, m, d), schedule(events))
    for (cid, y, m), counts in months.items():
        write(day_path(cid, y, m), weight_table(sorted(counts.items())))

    write('/m', counted([mate(*x) for x in MATES]))
    for x in MATES:
        png('/m%d.png' % x[0], 40, 40)
    png('/noMate.png', 40, 40)

    write('/a', counted([audio_clip(*x) for x in CLIPS]))
    for x in CLIPS:
        wav(x[4])

    write('/h', photo(0, *HELP))
    write('/pr', photo(0, 'Welcome', None, WELCOME))

    png('/mcm.png', 120, 48, 0x990033)  # splash logo
    for n in (0, 1, 2, 3, 4, 5, 7, 8, 9):  # main menu icons (Fonts.ids and 9 = Calendar)
        png('/cat%d.png' % n, 24, 24)
    png('/noImg.png', 40, 40)
    png('/arrow.png', 20, 10, 0x333333)  # ArrowIcon(true): two 10x10 frames
    png('/tarrow.png', 7, 6, 0x333333)  # ArrowIcon(false): one 7x6 frame
    png('/slice.png', 1, 16, 0x333333)  # SpriteLabel: one 1-pixel column of the soft-key bar (barHeight 16)
    png('/redStar.png', 10, 10, 0x990033)
    png('/audio.png', 16, 16)
    for name in ('volUp', 'volUpSel', 'volDn', 'volDnSel', 'rrw', 'rrwSel', 'play', 'pause'):
        png('/%s.png' % name, 20, 16)


if __name__ == '__main__':
    main()
